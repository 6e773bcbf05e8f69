/*
 * Shows a library card popup: onCreate reads the user name, a number-display flag, the card number
 * and barcode image bytes from the launching Intent, binds the three views, then hands everything
 * to populateCard. Missing extras fall back to empty strings or a null barcode, and populateCard
 * turns null text into "", so the views never show "null".
 */
package eco.changwon.ulibrary.activity.popup;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.widget.ImageView;
import android.widget.TextView;

import eco.changwon.ulibrary.R;

public class LibCardOnTopActivity extends Activity {

	private ImageView barcodeImage = null;
	private TextView userNameView = null;
	private TextView userNoView = null;
	
	/**
	 * The three view fields must be bound first, which onCreate does just before calling this; any
	 * exception is printed and the steps after it are skipped.
	 */
	public void populateCard(String userName, String userNoShowType, String userNo, byte[] barcode)
	{
	    try {
	    		if(barcode != null)
	    		{
	    			barcodeImage.setImageBitmap(BitmapFactory.decodeByteArray(barcode, 0, barcode.length));
	    		}
	    		
	    		// Only "y", in any case, shows the number in clear; "", "n" or null set a
	    		// PasswordTransformationMethod, so the number appears as dots.
	    		if("y".equalsIgnoreCase(userNoShowType)) {
	    			userNoView.setTransformationMethod(null);
	    		} else {
	    			userNoView.setTransformationMethod(new PasswordTransformationMethod());
	    		}
	    		
	    		if(userName != null) {
	    			userNameView.setText(userName);
	    		} else {
	    			userNameView.setText("");
	    		}
	    		
	    		if(userNo != null) {
	    			userNoView.setText(userNo);
	    		} else {
	    			userNoView.setText("");
	    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_lib_card_upper);
		
		//파라미터 수신
		String userName = "";
		String userNoShowType = "";
		String userNo = "";
		// Stays null without the extra, and populateCard then leaves the image view as the layout
		// set it.
		byte[] barcode = null;
		
		if(getIntent().hasExtra("userName")) {
			userName = getIntent().getStringExtra("userName");
		}
		
		if(getIntent().hasExtra("userNoShowType")) {
			userNoShowType = getIntent().getStringExtra("userNoShowType");
		}
		
		if(getIntent().hasExtra("userNo")) {
			userNo = getIntent().getStringExtra("userNo");
		}
		
		if(getIntent().hasExtra("barcode")) {
			barcode = getIntent().getByteArrayExtra("barcode");
		}
		
		barcodeImage = (ImageView)findViewById(R.id.imageBarcode);
		userNameView = (TextView)findViewById(R.id.textUserName);
		userNoView = (TextView)findViewById(R.id.textUserNo);
		
		populateCard(userName, userNoShowType, userNo, barcode);
		
	}

}
