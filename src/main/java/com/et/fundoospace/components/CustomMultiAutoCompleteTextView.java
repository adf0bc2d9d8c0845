/*
 * Turns comma-separated recipients, typed or picked in a multi-autocomplete field, into image
 * chips and keeps ContactManager.selectedContact in step with them. The TextWatcher notices a
 * newly typed comma, and addOrCheckSpannable wraps the text before it in two spans: an ImageSpan
 * drawn by getBitmapFromText, and a ClickableSpan that calls deleteString. setSpannableText then
 * applies the result after a short delay. A backspace over a separator is handled in
 * afterTextChanged, which rebuilds the remaining chips with addTextView and drops the removed name
 * from the map. The public boolean flags are shared state that stop these handlers from reacting
 * to the view's own text rewrites, and resetFlags clears them.
 */
package com.et.fundoospace.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.managers.ContactManager;
import com.et.fundoospace.vo.GroupMeber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

	private LayoutInflater layoutInflater;
	public boolean isCharaterAdded = true;
	/**
	 * When true, the comma is looked for at the end of the text instead of at the cursor.
	 */
	public boolean isContactAddedFromDb = false;
	/**
	 * While true, the watcher neither chips new commas nor treats shrinking text as a backspace;
	 * it is set before each programmatic rewrite and cleared once the new text is in place.
	 */
	public boolean isTextAdditionInProgress = false;
	/**
	 * When true, only entries that PhoneNumberUtils accepts as global phone numbers become chips,
	 * and other entries are removed with their comma; picking a suggestion clears it.
	 */
	public boolean checkValidation = false;
	/**
	 * Set during a chip-tap deletion so afterTextChanged does not also handle the shrink as a
	 * backspace.
	 */
	public boolean isTextDeletedFromTouch = false;
	/**
	 * Cursor positions and the full text before the change, captured in beforeTextChanged and
	 * compared in afterTextChanged to find what a deletion removed.
	 */
	private int beforeChangeIndex = 0;
	private int afterChangeIndex = 0;
	/**
	 * Text length seen on the previous onTextChanged, used to tell growth from shrinkage.
	 */
	private int stringLength = 0;
	private String changeString = "";

	public CustomMultiAutoCompleteTextView(Context context) {
		super(context);
		init(context);
	}

	public CustomMultiAutoCompleteTextView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomMultiAutoCompleteTextView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * CommaTokenizer ends a picked entry that lacks a trailing comma with a comma and a space;
	 * dropping the last character leaves only the comma, which the TextWatcher then sees just
	 * before the cursor and turns into a chip.
	 */
	public class CustomCommaTokenizer extends CommaTokenizer {
		@Override
		public CharSequence terminateToken(CharSequence text) {
			CharSequence c = super.terminateToken(text);
			return c.subSequence(0, c.length() - 1);
		}
	}

	public void init(final Context context){
		
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addTextChangedListener(textWatcher);
		setThreshold(0);
		setTokenizer(new CustomCommaTokenizer());
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Picking a suggestion records the contact's first mobile number under its name;
				// picking another entry with the same name appends to that name's list rather than
				// replacing it.
				GroupMeber contact = (GroupMeber) adapterView.getItemAtPosition(position);
				if(!ContactManager.selectedContact.containsKey(contact.getName())){
					List<String> list = new ArrayList<String>();
					list.add(contact.getMobileNumber(0));
					ContactManager.selectedContact.put(contact.getName(), list);
				}else{
					ContactManager.selectedContact.get(contact.getName()).add(contact.getMobileNumber(0));
				}
			}
		});
	}
	
	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		CharSequence text = getText();
		if (null != text) {
			// Any caret move or selection away from the end is snapped back to the end, so typing
			// and chip building always happen after the last entry.
			if (selStart != text.length() || selEnd != text.length()) {
				setSelection(text.length(), text.length());
				return;
			}
		}
		super.onSelectionChanged(selStart, selEnd);
	}

	@Override
	protected void replaceText(CharSequence text) {
		// Cleared before the superclass inserts the entry and its comma, so the watcher chips a
		// picked suggestion without phone-number validation.
		checkValidation  = false;
		super.replaceText(text);
	}

	/**
	 * With s null it works on the current text and builds a copy without the plain text between
	 * the last separator and the cursor; otherwise s is the new text and start is the position
	 * just past the typed comma, so selectionEnd points at that comma.
	 */
	public void addOrCheckSpannable(CharSequence s, int start) {

		boolean checkSpannable = false;
		int selectionEnd ;
		String overallString ;
		if(s == null){
			checkSpannable = true;
			s = getText();
			selectionEnd = getSelectionEnd();
			if(selectionEnd < 1 ){
				selectionEnd = 1;
			}
			overallString = getText().toString();
			if(TextUtils.isEmpty(overallString.trim())){
				return;
			}
		}else{
			overallString = s.toString();
			selectionEnd = start -1;
		}
		
		int spanEnd = 0;
		// Scans back from the character before the comma to the previous comma; spanEnd stays 0
		// when there is none, so the first entry starts at index 0.
		for(int i=selectionEnd -1; i >= 0; i--){
			Character c = overallString.charAt(i);
			if(c == ','){
				spanEnd = i;
				break;
			}
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(s);	
		
		boolean isSomethingAddedInStart = false;
		// If the caret is not at the end, only chips before the previous comma are considered.
		int cursorCurrentPoint =  getSelectionEnd();
		if(cursorCurrentPoint < overallString.length()){
			isSomethingAddedInStart = true;
		}
			
			ClickableSpan[] tempClickableSpan = ssb.getSpans(0, isSomethingAddedInStart?spanEnd:ssb.length(), ClickableSpan.class);

			boolean someUnknownChange = false;
			// The furthest end among existing chips becomes the new entry's start; if no comma
			// follows that chip, one is inserted, which shifts ssb one place ahead of
			// overallString, and someUnknownChange records this.
			if(tempClickableSpan.length > 0){
				ClickableSpan onlySpan = tempClickableSpan[tempClickableSpan.length -1];
				int endSpanIn = ssb.getSpanEnd(onlySpan);
				
				int maxEndIndex = 0;
				for(int in =0; in < tempClickableSpan.length; in++){
					ClickableSpan tsp = tempClickableSpan[in];
					int tempEnd = ssb.getSpanEnd(tsp);
					if(maxEndIndex < tempEnd){
						maxEndIndex = tempEnd;
					}
				}
				spanEnd = maxEndIndex;
				if(spanEnd < overallString.length()){
					char ch = overallString.charAt(spanEnd);
					Character c = Character.valueOf(ch);
					if(c == ','){
						spanEnd++;
					}else{
						ssb.insert(spanEnd, ",");
						spanEnd++;
						selectionEnd++;
						someUnknownChange = true;
					}
				}
			}	
		

		if(selectionEnd > -1 && spanEnd >-1){
			if(checkSpannable){
				ClickableSpan[] tempSpan = null;
				if(someUnknownChange){
					tempSpan = ssb.getSpans(spanEnd-1, selectionEnd-1, ClickableSpan.class);
				}else{
					tempSpan = ssb.getSpans(spanEnd, selectionEnd, ClickableSpan.class);
				}
				if(tempSpan.length <= 0 && selectionEnd > spanEnd ){
					ssb.replace(spanEnd, selectionEnd, "");			
				}
			}else{

				// Example: with a chip over "abc", text "abc,def," and position 8, selectionEnd is
				// 7, the scan finds the comma at 3, and the chip ends at 3 followed by that comma,
				// so spanEnd becomes 4 and "def" at 4..7 is chipped. A lone comma gives spanEnd 0
				// and selectionEnd 0, a distance of 1, so no chip is made.
				if(Math.abs((spanEnd -1) - selectionEnd)> 1){

					String spanText = "";
					if(someUnknownChange){
						spanText= overallString.substring(spanEnd-1,selectionEnd -1);
					}else{
						spanText= overallString.substring(spanEnd,selectionEnd);
					}
					// A blank entry is removed together with the comma that follows it.
					if(spanText.trim().length() == 0){
						ssb.replace(spanEnd, selectionEnd+1, "");	
					}else{
						//in case , is last
						if(spanText.charAt(spanText.length()-1) == ',' ){
							if(spanEnd -1 >= 0 && (selectionEnd -1) >= 0){
								spanText= overallString.substring(spanEnd-1,selectionEnd-1);
							}
						}

						if(checkValidation){
							if(PhoneNumberUtils.isGlobalPhoneNumber(spanText)){
								BitmapDrawable tempDrawable = getBitmapFromText(spanText);
								tempDrawable.setBounds(0,0,tempDrawable.getIntrinsicWidth(),tempDrawable.getIntrinsicHeight());
								// The ImageSpan draws the entry as a picture, and the
								// ClickableSpan on the same range removes it through deleteString.
								ssb.setSpan(new ImageSpan(tempDrawable),spanEnd,selectionEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								this.setMovementMethod(ArrowKeyMovementMethod.getInstance());
								ClickableSpan clickSpan = new ClickableSpan() {@Override
									public void onClick(View view) {
										deleteString(true);}};
										ssb.setSpan(clickSpan,spanEnd,selectionEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}else{
								ssb.replace(spanEnd, selectionEnd+1, "");	
							}
						}else{
							BitmapDrawable tempDrawable = getBitmapFromText(spanText);
							tempDrawable.setBounds(0,0,tempDrawable.getIntrinsicWidth(),tempDrawable.getIntrinsicHeight());
							ssb.setSpan(new ImageSpan(tempDrawable),spanEnd,selectionEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							this.setMovementMethod(ArrowKeyMovementMethod.getInstance());
							ClickableSpan clickSpan = new ClickableSpan() {@Override
								public void onClick(View view) {
									deleteString(true);}};
									ssb.setSpan(clickSpan,spanEnd,selectionEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}

				}

				// Applied later through setSpannableText, which also clears the flags so typing is
				// watched again.
				setSpannableText(ssb);
			}
		}

	}
	
	public void setSpannableText(final Spannable ssb){
		// Posted 20 ms later on the calling thread's looper, so the replacement runs after the
		// current TextWatcher callback returns; isTextAdditionInProgress stays set until
		// resetFlags, so the setText below is not itself chipped.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				setText(ssb, TextView.BufferType.SPANNABLE);
				setSelection(getText().toString().length());
				resetFlags();
			}
		}, 20);
	}
	
	/**
	 * Appends message as a chip to the current text; afterTextChanged uses this when it rebuilds
	 * the chips.
	 */
	public void addTextView(String message) {
		try{
			BitmapDrawable bitmapDrawable = getBitmapFromText(message);
			SpannableStringBuilder spannableStringBuilder = addSpanText(message, bitmapDrawable);
			getText().append(spannableStringBuilder);
		} catch(IndexOutOfBoundsException e){}
	}

	public SpannableStringBuilder addSpanText(String ss, BitmapDrawable bd){
		
		SpannableStringBuilder builder = new SpannableStringBuilder();
		try{
			bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
			builder.append(ss);
			// The builder holds only ss, so both spans cover the whole entry.
			builder.setSpan(new ImageSpan(bd), builder.length()-ss.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.setMovementMethod(ArrowKeyMovementMethod.getInstance());
			ClickableSpan clickSpan = new ClickableSpan() {@Override
				public void onClick(View view) {
					deleteString(true);}};
			builder.setSpan(clickSpan, builder.length()-ss.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}catch(IndexOutOfBoundsException e){
			
		}
		return builder;

	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		try{
			super.setOnClickListener(l);
		}catch(Exception ex){}
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		try{
			super.setOnLongClickListener(l);
		}catch(Exception ex){}
	}

	/**
	 * @param deleteContact
	 * 			- If true, the tapped contact is also removed from the selected contacts.
	 */
	private void deleteString(boolean deleteContact) {
		int[] startEnd = null;
		try{
			startEnd = getSelectionStartAndEnd();

			final int start = startEnd[0];
			final int end = startEnd[1];
			
			// Both flags stay set until the second posted runnable, so the watcher neither treats
			// the shrink as a backspace nor chips anything while the text is replaced.
			isTextDeletedFromTouch = true;
			isTextAdditionInProgress = true;
			
			
			final SpannableStringBuilder sb = new SpannableStringBuilder(
					getText());
			final String deleteSubString = sb.subSequence(Math.min(start, end),
					Math.max(start, end)).toString();
			if(deleteContact){
				deleteFromHashMap(deleteSubString);
			}

			// subSequence throws when end + 1 passes the text length, so commaAtLast is true only
			// when a character follows the selection, and that separator is cut too. Example: in
			// "abc,def," with selection 4..7, "def" is removed from the map and 4..8 is cut,
			// leaving "abc,".
			boolean commaAtLast = true;
			try{
				sb.subSequence(Math.min(start, end + 1),
						Math.max(start, end + 1)).toString();
			}catch(Exception e){
				commaAtLast = false;
			}

			sb.replace(Math.min(start, commaAtLast ? end + 1 : end),
					Math.max(start, end + (commaAtLast ? 1 : 0)), "");
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					setText(sb);
					new Handler().postDelayed(new Runnable(){
						public void run(){
							isTextAdditionInProgress = false;
							// Resynced so the next typed character is compared against the
							// shortened text.
							stringLength = getText().toString().length();
							isTextDeletedFromTouch = false;
							setSelection(getText().toString().length());
							setMovementMethod(ArrowKeyMovementMethod.getInstance());
						}	
					},50);
				}
			}, 10);
		}catch(Exception e){

		}

	}

	private BitmapDrawable getBitmapFromText(String spanText) {
		// Renders the entry text at 1.4 times its size in the R.layout.textview view and turns
		// that view into a bitmap for the chip.
		TextView tv = (TextView) layoutInflater.inflate(R.layout.textview, null);
		final Spannable span = new SpannableString(spanText);
		span.setSpan(new RelativeSizeSpan((float) 1.4), 0, span.length(), 0);
		tv.setText(span);
		return (BitmapDrawable) extractBitmapFromTextView(tv);
	}

	public static Object extractBitmapFromTextView(final View v) {

		// Measured with no size limits, so the view takes the natural size of its text.
		int measuredWidth = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int measuredHeight = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(measuredWidth, measuredHeight);

		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.translate(-v.getScrollX(), -v.getScrollY());
		v.draw(c);
		// The returned bitmap is a mutable copy of the drawing cache, taken before the cache is
		// destroyed, so it stays usable afterwards.
		v.setDrawingCacheEnabled(true);
		Bitmap cacheBmp = v.getDrawingCache();
		Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
		v.destroyDrawingCache();

		return new BitmapDrawable(viewBmp);

	}
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			String addedString = s.toString();
			// Only growth of non-blank text outside a programmatic rewrite is checked, and only
			// when the character just before position is a comma; position is clamped to 1 so
			// charAt never gets -1.
			if(!isTextAdditionInProgress && (stringLength < addedString.length())
					&& !TextUtils.isEmpty(addedString.trim())){
				int position = 0;
				if(isContactAddedFromDb){
					position = addedString.length();
				}else{//calculate the selection end only for cases when user edits, otherwise use text length.
					position = getSelectionEnd();
				}
				
				if(position < 1){
					position = 1;
				}
				if(Character.toString(addedString.charAt(position-1)).equals(",")){
					isTextAdditionInProgress = true;
					addOrCheckSpannable(s, position);
				}
			}
			// Updated on every change, including skipped ones, so the next call compares with the
			// latest length.
			stringLength = addedString.length();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			try{
				beforeChangeIndex = getSelectionStart();
				changeString = s.toString();
			}catch(IndexOutOfBoundsException e){}
		}

		@Override
		public void afterTextChanged(final Editable s) {
			try{
			afterChangeIndex  = getSelectionEnd();
			
			// A shrink not caused by a chip tap or a rewrite is a user deletion; strAfter is the
			// old text between the new caret and the old caret, and a reversed pair throws and
			// leaves it empty.
			if (!isTextDeletedFromTouch && s.toString().length() < changeString.length() && !isTextAdditionInProgress) {
				String strAfter = "";
				try{
				strAfter = changeString.substring(afterChangeIndex, beforeChangeIndex);
				}catch(Exception ex){ex.printStackTrace();}
				if(strAfter.length() > 0) {
					// When the deleted text held a separator, the last entry counts as removed:
					// the old text minus its final character is cut after its last comma, that
					// prefix is rebuilt chip by chip, and the tail names the contact to drop.
					// Example: deleting the trailing comma of "abc,def," rebuilds "abc," and
					// removes "def" from the map.
					if (strAfter.contains(",") || strAfter.contains(";")) {
						changeString = changeString.substring(0, changeString.length()-1);
						strAfter = changeString.substring(changeString.lastIndexOf(',')+1);
						changeString = changeString.substring(0,changeString.lastIndexOf(',')+1);
							if(!changeString.contentEquals("")) {
								   String[] splitSpace = changeString.split(",");
								   // Set around the rebuild so these appends do not trigger
								   // chipping.
								   isTextAdditionInProgress = true;
								   setText("");
								   for (String element : splitSpace) {
									   addTextView(element);
									   getText().append(",");
								   }
								   setSelection(getText().toString().length());
								   isTextAdditionInProgress = false;
								  } else {
								   setText("");
								  }
						if ( !TextUtils.isEmpty(strAfter.trim()) )
						deleteFromHashMap(strAfter);
					}
				}
			}
			} catch(IndexOutOfBoundsException e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * This function turns off all the flags which are responsible for things like manual tokenisation of the edit text.
	 * Should be called any time when the text is set in the edit text without any user action.
	 */
	public void resetFlags(){
		isContactAddedFromDb = false;
		isTextAdditionInProgress = false;
		checkValidation = false;
	}
	
	private void deleteFromHashMap(final String temp){
		// Iterates over a shallow clone so entries can be removed from the live map during the
		// loop. The trimmed text is compared with each key after its spaces are removed, and a
		// name holding several numbers loses only its last-added number.
		HashMap<String, List<String>> selectedContactClone = (HashMap<String, List<String>>) ContactManager.selectedContact.clone();
		for (Map.Entry<String,List<String>> entry : selectedContactClone.entrySet()) {
			String str1 = temp.trim();
			String str2 = entry.getKey().replaceAll(" ", "").trim();
			if(str1.contentEquals(str2)){
				List<String> temList =ContactManager.selectedContact.get((entry.getKey()));
				if(temList.size()>1){
					temList.remove((temList.size()-1));
				}else{
					ContactManager.selectedContact.remove(entry.getKey());
				}
			}
		}
	}
	
	
	/**
	 * This is a custom get selection start which will not return -1, this indirectly doesn't let any
	 * index out of bound exception occur while calling get selection start.
	 */
	private int[] getSelectionStartAndEnd() {

		int[] locations = new int[2];

		try{
			locations[0] = getSelectionStart() >= 0 ? getSelectionStart() : 0; // at least
			locations[1] = getSelectionEnd() >= 0 ? getSelectionEnd() : 0;
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}
		return locations;
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		
	}
}
