/*
 * Static helpers shared across the app's screens, with no instance state. setPreference,
 * getPreference and getLibCode all use the same private SharedPreferences file "commonData", so a
 * value written by one is read by the others. sortByDistance puts a kilometre distance from
 * DistanceCalculator into each record and then orders the list by it. The dialog helpers build
 * framework AlertDialogs; some of them open SettingsLoginActivity and finish the current activity.
 * Other helpers look up resources by name, read user data from LibraryDb, URL-encode and decode
 * text, decode Base64 and derive a device id.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.activity.setting.fragment.SettingsLoginActivity;
import eco.changwon.ulibrary.db.LibraryDb;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

/**
 * 공통 유틸리티 클래스
 */

public class AppUtil {

    /**
     * 리소스 이름으로 View id값 반환
     *
     * @param resName View id 이름
     * @return View id값 반환
     */
    public static int getResourceId(Context context, String resName) {
        // getIdentifier returns 0 when the app's package has no id with that name, so callers must
        // check for 0 before using the result.
        return context.getResources().getIdentifier(resName, "id", context.getPackageName());
    }

    /**
     * Shared 에 저장된 도서관 코드 반환
     *
     * @param context Context
     * @return Shared 도서관 코드
     */
    public static String getLibCode(Context context) {
        // The key is taken from the lib_code string resource, so the stored value depends on that
        // resource. An empty string comes back if nothing was ever saved under it.
        return getPreference(context, context.getResources().getString(R.string.lib_code));
    }

    /**
     * 클라이언트 정보 반환
     *
     * @param context 데이터베이스 선언시 필요
     * @return 문자열로 반환
     */
    public static String getLibUserNo(Context context, boolean isLib) {
        // A null context gives null instead of opening the database.
        if(context == null) return null;

        return new LibraryDb(context).getUserNo();
    }

    /**
     * url 디코딩된 문자열 반환
     * @param str 디코딩할 문자열
     * @return 디코딩된 문자열, 빈 입력이면 빈 문자열
     */
    public static String urlDecode(String str) {
        // tmp stays null if the decoder throws, so that path returns null, while null or empty
        // input returns "".
        String tmp = null;
        try {
            if (str == null || str.length() == 0)
                return "";
            // Surrounding whitespace is trimmed before decoding; "+" becomes a space and %XX
            // escapes are read as UTF-8, so " a%2Bb c+d " gives "a+b c d".
            tmp = URLDecoder.decode(str.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return tmp;
    }

    /**
     * 현재 위치로부터의 거리를 계산해 가까운 순으로 정렬
     */
    public static ArrayList<LibRecord> sortByDistance(ArrayList<LibRecord> libraryData, Location myLocation) {

        // The list is sorted in place and the same instance is returned.
        DistanceCalculator calc = new DistanceCalculator();
        for(int i = 0; i < libraryData.size(); i ++) {
            LibRecord l = libraryData.get(i);
            // A record missing either coordinate keeps its existing distance and is still sorted
            // by it. Coordinates are parsed from strings, so non-numeric text throws
            // NumberFormatException.
            if(l.getLatitude() == null) continue;
            if(l.getLongitude() == null) continue;

            // "K" selects kilometres in DistanceCalculator.distanceBetween.
            double dist = calc.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), Double.parseDouble(l.getLatitude()), Double.parseDouble(l.getLongitude()), "K");
            l.setDistance(dist);
        }

        // Sorts nearest first. Collections.sort is stable, so records with equal distances keep
        // their original order.
        Collections.sort(libraryData, new Comparator<LibRecord>() {
            @Override
            public int compare(LibRecord rec1, LibRecord rec2) {
                if(rec1.getDistance() > rec2.getDistance()) {
                    return 1;
                } else if(rec1.getDistance() < rec2.getDistance()) {
                    return -1;
                } else {
                    return 0 ;
                }
            }
        });
        return libraryData;
    }

    /**
     * 다이얼로그 출력
     *
     * @param title 다이얼로그 타이틀
     * @param msg 출력할 메세지 문자열
     * @param btnTitle 버튼 타이틀
     */
    public static void showAlert(final Activity activity, String title, String msg, String btnTitle) {
        // BadTokenException and IllegalArgumentException are caught and ignored, so when the
        // activity's window is unavailable no dialog appears and no error is raised.
        try {
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(activity);
            alert_confirm.setTitle(title);
            alert_confirm.setMessage(msg);
            alert_confirm.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert_confirm.create();
            // Builder.show builds its own dialog and displays it.
            alert_confirm.show();
        } catch(WindowManager.BadTokenException e) {

        } catch(IllegalArgumentException e)	{
        }
    }

    public static void setPreference(Context context, String key, String value) {
        // Writes to the same "commonData" file that getPreference reads.
        SharedPreferences preferences = context.getSharedPreferences("commonData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * Returns the uri-encoded version of a given string. Utf8 is used to look up unsafe
     * characters.
     */
    public static String urlEncode(String s) {
        // Null gives an empty string. Encoding uses form rules, so "a b&c" becomes "a+b%26c".
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException ex) {
            // Should never happen since "utf-8" is guarantee to be supported.
            return s;
        }
    }

    /**
     * 다이얼로그 출력 후 액티비티 종료
     *
     * @param title 다이얼로그 타이틀
     * @param msg 출력할 메세지 문자열
     * @param btnTitle 버튼 타이틀
     */
    public static void showFinishDialog(final Activity activity, String title, String msg, String btnTitle) {
        try {
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(activity);
            alert_confirm.setTitle(title);
            alert_confirm.setMessage(msg);
            // Because the dialog can't be cancelled, the only way to close it is the button, which
            // also finishes the activity.
            alert_confirm.setCancelable(false);
            alert_confirm.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    activity.finish();
                }
            });
            alert_confirm.create();
            alert_confirm.show();
        } catch(WindowManager.BadTokenException e) {

        } catch(IllegalArgumentException e)	{
        }
    }

    /**
     * 로그인 화면으로 이동할지 묻는 다이얼로그 출력
     */
    public static void showLoginConfirmDialog(final FragmentActivity activity) {
        // Unlike showAlert, this method doesn't catch window exceptions.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("알림");
        builder.setMessage("로그인이 필요한 기능입니다.\n로그인 화면으로 이동하시겠습니까?");
        builder.setCancelable(false);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm opens the login screen with isMainWindow=true and menuNum=0 and finishes
                // the current activity. overridePendingTransition(0, 0) turns off the transition
                // animation.
                Intent intent = new Intent(activity, SettingsLoginActivity.class);
                intent.putExtra("isMainWindow", true);
                intent.putExtra("menuNum", 0);
                activity.startActivity(intent);
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });
        // Cancel only closes the dialog, and the user stays on the current screen.
        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * This dialog has one button and can't be cancelled, so the only way out is to go to the login
     * screen.
     */
    public static void showLoginDialog(final FragmentActivity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("알림");
        builder.setMessage("로그인이 필요합니다.");
        builder.setCancelable(false);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, SettingsLoginActivity.class);
                intent.putExtra("isMainWindow", true);
                intent.putExtra("menuNum", 0);
                activity.startActivity(intent);
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });
        builder.create().show();
    }

    public static void showConfirmDialog(final FragmentActivity activity, String title, String msg, DialogInterface.OnClickListener clickListener) {
        // With a null listener no dialog is shown, so the positive action always comes from the
        // caller.
        if(clickListener == null) return;

        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(activity);
        alert_confirm.setTitle(title);
        alert_confirm.setMessage(msg);
        alert_confirm.setCancelable(false);
        alert_confirm.setPositiveButton("확인", clickListener);
        alert_confirm.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    /**
     * 기본정보 반환
     */
    public static String getUserName(Context context) {
        // Each call builds a new LibraryDb.
        return new LibraryDb(context).getUserName(); // 사용자 이름
    }

    /**
     * 최소정보 반환
     *
     * @param context Context
     * @return String 타입 최소정보
     */
    public static String getUserNo(Context context) {
        // Returns the same value as getLibUserNo does with a non-null context.
        return new LibraryDb(context).getUserNo();
    }

    /**
     * Shared 데이터 반환
     *
     * @param context Context
     * @param key SharedPreferences Key값
     * @return SharedPreferences Key값에 해당하는 저장데이터 값
     */
    public static String getPreference(Context context, String key) {
        // A key that was never set returns "", not null.
        SharedPreferences preferences = context.getSharedPreferences("commonData", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * 이름으로 Drawable 리턴, 없으면 null
     */
    public static Drawable getDrawableByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // An id of 0 means the app has no drawable with that name.
        if (id != 0) {
            return context.getResources().getDrawable(id);
        } else return null;
    }

    /**
     * Base64 디코딩, 실패하면 null
     */
    public static byte[] decodeBytes(byte[] data) {
        byte[] dstData = null;
        try {
            // NO_WRAP decodes the input as one unbroken block. Malformed input makes the framework
            // throw, and that is caught here so the method returns null.
            dstData = Base64.decode(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  dstData;
    }

    /**
     * 기기 UUID 반환
     *
     * @param context Context
     * @return 기기 UUID 반환, Q 미만이면 null
     */
    public static String getDeviceId(Context context) {
        // The ANDROID_ID setting is read here, and again in the Q branch.
        String m_androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // On Q and later a UUID is built from the hashCodes of the two ANDROID_ID reads, and its
        // dashes are removed to give 32 hex characters. Below Q the method returns null after
        // logging.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.d("CommonUtil", "Build.VERSION_CODES.Q 이상");
            String m_szAndroidID1 = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID deviceUuid = new UUID(m_androidId.hashCode(), m_szAndroidID1.hashCode());

            return deviceUuid.toString().replaceAll("-", "");

        } else {
            Log.d("CommonUtil", "Build.VERSION_CODES.Q 이하");
        }
        return null;
    }
}
