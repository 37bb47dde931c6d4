/*
 * Lets the user pick one of five typefaces for a date-time stamp and saves the choice. onCreate
 * formats the current time once, with a pattern chosen by device language, and shows it on five
 * radio options: the first in the default typeface, the rest in asset fonts. It then checks the
 * option that matches the stored value. Clicking an option only updates selectedFont; nothing is
 * saved until OK writes it under the "<STAMP_FONT>" key of "USER_OPTION" and closes the activity.
 */
package com.zenvifen.snaptime;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SetDigiFontActivity extends Activity {
	RadioButton option1Button, option2Button, option3Button, option4Button, option5Button;
	private Button okButton;
	/**
	 * Starts as the stored font, so OK keeps it unless the user picks another option.
	 */
	int selectedFont = 1;
	/**
	 * Holds 0, 1 or 2 and picks the date pattern in onCreate; set from getLanguageIndex.
	 */
	int languageIndex = 0;
	ExifAndFormatUtils fontAssets= new ExifAndFormatUtils();
	
	/**
	 * One listener is shared by all five options and compares the clicked view by identity, so any
	 * other view leaves selectedFont unchanged.
	 */
	OnClickListener optionClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == option1Button) selectedFont = 1;
			else if (v == option2Button) selectedFont = 2;
			else if (v == option3Button) selectedFont = 3;
			else if (v == option4Button) selectedFont = 4;
			else if (v == option5Button) selectedFont = 5;
		}
	};
	
	/**
	 * Maps the configuration locale's language code to a pattern index: "en" gives 0, "ja" 1 and
	 * "ko" 2. Any other language falls back to 0, so a French device, for example, gets the
	 * English-style pattern.
	 */
	public int getLanguageIndex() {		
		final Context context = getApplicationContext();
		String lang = context.getResources().getConfiguration().locale.getLanguage();
		
		if (lang.equals("en")) return 0;
		else if (lang.equals("ja")) return 1;
		else if (lang.equals("ko")) return 2;
		else return 0;
	}

	/**
	 * Formats the moment of the call in the default locale, so the preview text is fixed when the
	 * screen is created and does not tick.
	 */
	public String formatDate(String format) {
		Locale locale = Locale.getDefault();

		SimpleDateFormat sdfCur = new SimpleDateFormat(format, locale);

		Date now = new Date();

		return sdfCur.format(now);
	}	
	
	@Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.digifont);
        // setFinishOnTouchOutside exists only above API level 10; turning it off keeps a tap
        // outside the window from closing it without saving.
        if(android.os.Build.VERSION.SDK_INT > 10) setFinishOnTouchOutside(false);
        String dateString;
        
        languageIndex = getLanguageIndex();
        
        // Indexes 1 and 2 get their own patterns; 0 and any other value fall to the default
        // pattern, e.g. "EE, MMM d|h:mm aa".
        switch (languageIndex) {
	        case 1:
	        	dateString = formatDate("M\u6708 d\u65E5(EE)\uFF5Caa h:mm");
	        	break;
	        case 2:
	        	dateString = formatDate("M\uC6D4 d\uC77C(EE)|aa h:mm");
	        	break;
	        default:
	        	dateString = formatDate("EE, MMM d|h:mm aa");
	        	break;
        }
        
        option1Button = findViewById(R.id.option1);
        option1Button.setTypeface(Typeface.DEFAULT);
        option1Button.setText(dateString);
		option1Button.setOnClickListener(optionClickListener);
		
		option2Button = findViewById(R.id.option2);
		// Options two to five take fontPaths entries 0 to 3 in order, so option n shows entry n-2.
		option2Button.setTypeface(Typeface.createFromAsset(getAssets(), fontAssets.fontPaths[0]));
		option2Button.setText(dateString);
		option2Button.setOnClickListener(optionClickListener);
    	
		option3Button = findViewById(R.id.option3);		
		option3Button.setTypeface(Typeface.createFromAsset(getAssets(), fontAssets.fontPaths[1]));
		option3Button.setText(dateString);
		option3Button.setOnClickListener(optionClickListener);
		option4Button = findViewById(R.id.option4);
		option4Button.setTypeface(Typeface.createFromAsset(getAssets(), fontAssets.fontPaths[2]));
		option4Button.setText(dateString);
		option4Button.setOnClickListener(optionClickListener);
		option5Button = findViewById(R.id.option5);
		option5Button.setTypeface(Typeface.createFromAsset(getAssets(), fontAssets.fontPaths[3]));
		option5Button.setText(dateString);
		option5Button.setOnClickListener(optionClickListener);		
		
		final Context context = getApplicationContext();
		// The same file and key the OK button writes.
		SharedPreferences systemPreferences = context.getSharedPreferences("USER_OPTION", MODE_PRIVATE);
		// A missing key defaults to 1, the default-typeface option.
		int storedFont = systemPreferences.getInt("<STAMP_FONT>", 1);
		selectedFont = storedFont;
		
		// A stored value outside 1 to 5 checks no option, and because selectedFont was already set
		// to it, OK writes it back unchanged.
		switch (storedFont) {
			case 1:
				option1Button.setChecked(true);
				break;
			case 2:
				option2Button.setChecked(true);
				break;
			case 3:
				option3Button.setChecked(true);
				break;
			case 4:
				option4Button.setChecked(true);
				break;
			case 5:
				option5Button.setChecked(true);				
		}
		
        okButton = findViewById(R.id.okButton);
        // Stores the selected font and closes the screen
        okButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferences systemPreferences = context.getSharedPreferences("USER_OPTION", MODE_PRIVATE);
				SharedPreferences.Editor systemPreferencesEditor = systemPreferences.edit();
				
				systemPreferencesEditor.putInt("<STAMP_FONT>", selectedFont);						
				// commit writes synchronously, so the value is stored before the activity
				// finishes.
				systemPreferencesEditor.commit();
				
				finish();
				
			}});
    }
    
	@Override
	protected void onDestroy() {
		// Runs over the whole window's view tree before the superclass teardown.
		ViewHelper.unbindDrawables(getWindow().getDecorView());
		super.onDestroy();
	}    
}
