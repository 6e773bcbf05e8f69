package app.common;

public class DistanceCalculator {

	// decimal 도 => radian 변환
	private double toRadians(double degrees){
		return (degrees * Math.PI / 180.0);
	}
    
	// radian => decimal 도  변환
	private double toDegrees(double radians){
		return (radians / Math.PI * 180);
	}

    
	// 두 지점간의 거리 계산
	// 거리단위 : K - km, N - 해리, 그 외 - mile
	public double distanceBetween(double lat1, double lon1, double lat2, double lon2, String unit) {
		
		double theta, dist;
		theta = lon1 - lon2;
		// Spherical law of cosines. acos gives the arc in radians, which is converted to degrees
		// below.
		dist = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(toRadians(theta));
		dist=Math.acos(Math.min(dist, 1.0));
		dist=toDegrees(dist);

		// One degree of arc is 60 nautical miles, and times 1.1515 gives about 69.09 statute
		// miles. unit must not be null.
		dist = dist * 60 * 1.1515;

		if(unit.equals("K")){
			dist = dist * 1.609344;
		}else if(unit.equals("N")){
			dist = dist * 0.8684;
		}
		return ( dist);
	}
}
