/*
 * Shows a badge screen for the stored user: the full name, a "city, state" line, an ID line and,
 * when the stored QR text is not empty, a square QR code drawn from that text. All the work
 * happens in onCreate. It reads the user fields through UserInfoParser, sizes the text for tablet
 * or phone orientation, encodes the QR text with ZXing's MultiFormatWriter and paints the
 * resulting BitMatrix into a Bitmap. guessAppropriateEncoding decides whether the encoder is given
 * a UTF-8 character-set hint.
 */
package com.lanleza.Events;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lanleza.R;
import com.lanleza.parser.UserInfoParser;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonFunctions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.EnumMap;
import java.util.Map;

public class ShowQRCode extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already false while the base class runs its
		// own creation steps.
		ChangeOri = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_card);
		getActionBar().hide();
		changeFontSize(this);
		setHeader(getMessage(this, "APP_Badge"));
		TextView imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel.setVisibility(View.VISIBLE);
		imgCancel.setText(getMessage(this, "APP_Cancel"));

		imgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		UserInfoParser parser = new UserInfoParser(this);
		String qrText = parser.getString("QR_TEXT");
		String qrName = parser.getString("FULL_NAME");
		String qrCity = parser.getString("CITY");
		String qrState = parser.getString("STATE_PROVINCE");
		// The parser is closed as soon as the four values are read; nothing later in the method
		// uses it.
		parser.close();
			
		TextView txtName = (TextView) findViewById(R.id.txtName);
		txtName.setText(qrName);
		TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
		TextView txtID = (TextView) findViewById(R.id.txtID);
		txtAddress.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		txtID.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		String Address = "";
		// The separator is added only when both parts have a value: city "Austin" with an empty
		// state gives "Austin", and both set gives "Austin, Texas".
		Address += CommonFunctions.HasValue(qrCity) ? qrCity : "";
		Address += CommonFunctions.HasValue(qrCity)
				&& CommonFunctions.HasValue(qrState) ? ", " : "";
		Address += CommonFunctions.HasValue(qrState) ? qrState : "";
		txtAddress.setText(Address);
		txtID.setText(getMessage(this, "APP_QRCode_ID") + " " + GetUserID());

		// Sizes are in sp and listed as name, address, ID: tablets use 20/17/17 in any
		// orientation, phones use 18/15/15 in landscape and 15/13/13 in portrait.
		if(!CommonFunctions.isTablet(this)){
		  if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			txtID.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		    }
		  else{
			  txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				txtID.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		  }
		}else{
			txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			txtID.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			
		}
		if (!qrText.isEmpty())
		{
			String charset = "UTF-8";
			ImageView imgQRCode = (ImageView) findViewById(R.id.imgQRCode);
			try {
				Map<EncodeHintType, Object> hints = null;
				// hints stays null when every character fits in 0..0xFF, so the encoder keeps its
				// default character set; otherwise UTF-8 is requested.
				String encoding = guessAppropriateEncoding(qrText);
				if (encoding != null) {
					hints = new EnumMap<EncodeHintType, Object>(
							EncodeHintType.class);
					hints.put(EncodeHintType.CHARACTER_SET, encoding);
				}
				MultiFormatWriter writer = new MultiFormatWriter();
				BitMatrix result = null;
				try {
					int ImageWidth = 0;
					// The code is requested square, 280 dp wide on tablets and 210 dp on phones,
					// converted to pixels, so width and height below are equal.
					if (CommonFunctions.isTablet(this)) {
						ImageWidth = CommonFunctions.convertDpToPixel(280, this);
					} else {
						ImageWidth = CommonFunctions.convertDpToPixel(210, this);
					}
					// The text is round-tripped through UTF-8 bytes before encoding; getBytes with
					// a named charset declares UnsupportedEncodingException, which the outer catch
					// absorbs.
					result = writer.encode(new String(qrText.getBytes(charset),
							charset), BarcodeFormat.QR_CODE, ImageWidth,
							ImageWidth, hints);
				} catch (IllegalArgumentException iae) {
					// Unsupported format
				}
				int width = result.getWidth();
				int height = result.getHeight();
				// pixels is row-major: module (x, y) goes to index y * width + x, so in a 300-wide
				// matrix (5, 2) lands at 605.
				int[] pixels = new int[width * height];
				// Opaque black for set modules, transparent otherwise
				for (int y = 0; y < height; y++) {
					int offset = y * width;
					for (int x = 0; x < width; x++) {
						pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0;
					}
				}
				Bitmap bitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				// The stride equals width because the rows in pixels are packed with no gap
				// between them.
				bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
				imgQRCode.setImageBitmap(bitmap);
			} catch (UnsupportedEncodingException e) {

			} catch (WriterException e) {

			} catch (IOException e) {

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Given the data to encode, guess an appropriate encoding.
	 * 
	 * @param contents
	 *            Data which will be encoded as a QR Code.
	 * @return The name of the encoding, or null if unknown.
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {
		// Any character above 0xFF, outside the single-byte Latin-1 range, forces UTF-8: "café" (é
		// is 0xE9) returns null while "€" (0x20AC) returns "UTF-8". Empty input also returns null.
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}

}
