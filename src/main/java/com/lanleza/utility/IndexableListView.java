/*
 * Builds a ListView with one non-selectable header that holds a search row and a hidden no-item
 * message, and draws a section index strip along its right edge. PerformSearch sends the trimmed
 * text to the SearchListner with false. Emptying the field sends "" with true, unless
 * SetSearchText did it. The strip's labels come from the wrapped adapter's SectionIndexer and are
 * read again on each setAdapter and changeCursor call. Touches in the strip are intercepted,
 * mapped to a section by SelectSection and scrolled to with setSelection.
 */
package com.lanleza.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

/**
 * ListView whose first header holds a search bar and the "no item" message,
 * with an A-Z index on the right side fed by the adapter's SectionIndexer
 * (shown while fast scroll is enabled).
 */
public class IndexableListView extends ListView {

	private LinearLayout LLHeader, LLSearch;
	private EditText etSearch;
	private ImageView imgClear;
	private TextView txtNoItem;

	private SearchListner searchListner;
	private String SearchMessage = "";
	/**
	 * Turned off while SetSearchText changes the text, so a programmatic empty text does not send
	 * the cleared-search callback.
	 */
	private boolean notifySearch = true;

	// no initializer: AbsListView's constructor already calls setFastScrollEnabled
	private boolean isIndexEnabled;
	/**
	 * True from an ACTION_DOWN inside the strip until the ACTION_UP or ACTION_CANCEL that ends it;
	 * enables the strip shading and the centred preview.
	 */
	private boolean isIndexTouched;
	/**
	 * Null when the wrapped adapter is not a SectionIndexer, which hides the strip.
	 */
	private Object[] sections;
	/**
	 * -1 means no section is picked; it is reset on adapter change and on release.
	 */
	private int currentSection = -1;
	private Paint indexPaint, previewPaint, previewTextPaint;
	private RectF indexRect = new RectF();

	public IndexableListView(Context context) {
		super(context);
		init(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public IndexableListView(Context context, String NoItemMessage, String SearchHint) {
		super(context);
		init(context);
		SetNoItemMessage(NoItemMessage);
		SetSearchHint(SearchHint);
	}

	private void init(final Context context) {
		// Lets focusable views inside rows, here the search EditText in the header, take focus so
		// the keyboard can be used.
		setItemsCanFocus(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

		LLHeader = new LinearLayout(context);
		LLHeader.setOrientation(LinearLayout.VERTICAL);
		LLHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		LLSearch = new LinearLayout(context);
		LLSearch.setOrientation(LinearLayout.HORIZONTAL);
		LLSearch.setGravity(Gravity.CENTER_VERTICAL);
		LLSearch.setBackgroundColor(Color.rgb(230, 230, 230));
		int pad = dp(6);
		LLSearch.setPadding(pad, pad, pad, pad);

		etSearch = new EditText(context);
		etSearch.setSingleLine(true);
		etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		etSearch.setPadding(dp(8), dp(6), dp(8), dp(6));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(4));
		etSearch.setBackground(bg);
		// Width 0 with weight 1 gives the field all the width left after the two 36dp icons.
		LLSearch.addView(etSearch, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		imgClear = new ImageView(context);
		imgClear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		imgClear.setVisibility(View.GONE);
		LLSearch.addView(imgClear, new LinearLayout.LayoutParams(dp(36), dp(36)));

		ImageView imgSearch = new ImageView(context);
		imgSearch.setImageResource(android.R.drawable.ic_menu_search);
		LLSearch.addView(imgSearch, new LinearLayout.LayoutParams(dp(36), dp(36)));

		txtNoItem = new TextView(context);
		txtNoItem.setGravity(Gravity.CENTER);
		txtNoItem.setTextColor(Color.GRAY);
		txtNoItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtNoItem.setPadding(dp(15), dp(20), dp(15), dp(20));
		txtNoItem.setVisibility(View.GONE);

		LLHeader.addView(LLSearch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		LLHeader.addView(txtNoItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Not selectable, so taps on it are not item clicks. It adds one to getHeaderViewsCount,
		// which the row counts and scroll positions below rely on.
		addHeaderView(LLHeader, null, false);
		// shows the header before any adapter is set
		super.setAdapter(null);

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Search or Done from the soft keyboard, or a hardware Enter key-down, all run the
				// search; returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					PerformSearch();
					return true;
				}
				return false;
			}
		});
		imgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PerformSearch();
			}
		});
		imgClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				imgClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				// An empty field hides the keyboard and reports "" with true, except while
				// SetSearchText is writing the text.
				if (s.length() == 0 && notifySearch) {
					HideKeyBoard();
					if (searchListner != null)
						searchListner.onSearch("", true);
				}
			}
		});

		indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		indexPaint.setColor(Color.DKGRAY);
		indexPaint.setTextAlign(Paint.Align.CENTER);
		previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		previewPaint.setColor(Color.argb(170, 0, 0, 0));
		previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		previewTextPaint.setColor(Color.WHITE);
		previewTextPaint.setTextAlign(Paint.Align.CENTER);
		previewTextPaint.setTextSize(dp(40));
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private void PerformSearch() {
		String search = etSearch.getText().toString().trim();
		// Whitespace-only text trims to empty. With a SearchMessage set, that message is shown as
		// a toast and nothing is sent; without one, an empty search is still sent.
		if (search.length() == 0 && CommonFunctions.HasValue(SearchMessage)) {
			Toast.makeText(getContext(), SearchMessage, Toast.LENGTH_SHORT).show();
			return;
		}
		HideKeyBoard();
		if (searchListner != null)
			searchListner.onSearch(search, false);
	}

	private void HideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	}

	public void setSearchListner(SearchListner searchListner) {
		this.searchListner = searchListner;
	}

	/**
	 * A non-empty message shows the text and, if the list has rows beyond its header and footers,
	 * drops the adapter. getAdapter is not null here because ListView wraps even a null adapter in
	 * a HeaderViewListAdapter while a header exists. With one header, a count of 1 means only the
	 * header is left. An empty message only hides the text.
	 */
	public void SetNoItemMessage(String Message) {
		txtNoItem.setText(Message);
		txtNoItem.setVisibility(CommonFunctions.HasValue(Message) ? View.VISIBLE : View.GONE);
		// the message stands for an empty list: no rows of an earlier list stay below it
		if (CommonFunctions.HasValue(Message) && getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount())
			setAdapter(null);
	}

	public void ShowHideSearchBar(boolean show) {
		LLSearch.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void SetSearchText(String Search) {
		notifySearch = false;
		etSearch.setText(Search);
		etSearch.setSelection(etSearch.getText().length());
		notifySearch = true;
	}

	public void SetSearchMessage(String Message) {
		SearchMessage = Message;
	}

	public void SetSearchHint(String Hint) {
		etSearch.setHint(Hint);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every adapter change reads the index sections again through changeCursor.
		super.setAdapter(adapter);
		changeCursor();
	}

	/** Reads the index sections again (call after the adapter's cursor changed). */
	public void changeCursor() {
		ListAdapter adapter = getAdapter();
		// With a header present, ListView hands back its HeaderViewListAdapter wrapper; the
		// SectionIndexer is the adapter inside it.
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		sections = adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
		currentSection = -1;
		invalidate();
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		// Does not call the ListView version, so the built-in fast scroller stays off and this
		// flag only decides whether the strip is drawn.
		isIndexEnabled = enabled;
		if (!enabled)
			isIndexTouched = false;
		invalidate();
	}

	private boolean isIndexShown() {
		// getCount includes the header and footers, so with one header and an empty list (count 1)
		// the strip stays hidden.
		return isIndexEnabled && sections != null && sections.length > 0
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount();
	}

	private void computeIndexRect() {
		// For example, at density 3 on a 1080px-wide view the margin is 12px and the width 66px,
		// so the strip spans x 1002 to 1068 and leaves 12px at top and bottom.
		int margin = dp(4);
		float width = dp(22);
		indexRect.set(getWidth() - margin - width, margin, getWidth() - margin, getHeight() - margin);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!isIndexShown())
			return;
		computeIndexRect();
		// Each section gets an equal slice; 26 sections in a 520px strip give 20px cells.
		float cell = indexRect.height() / sections.length;
		if (isIndexTouched) {
			previewPaint.setAlpha(60);
			canvas.drawRoundRect(indexRect, dp(6), dp(6), previewPaint);
		}
		// Label size is 12dp at most and shrinks to 85% of the cell when cells are smaller.
		indexPaint.setTextSize(Math.min(dp(12), cell * 0.85f));
		for (int i = 0; i < sections.length; i++) {
			float y = indexRect.top + cell * i + (cell - indexPaint.ascent() - indexPaint.descent()) / 2;
			canvas.drawText(String.valueOf(sections[i]), indexRect.centerX(), y, indexPaint);
		}
		if (isIndexTouched && currentSection >= 0 && currentSection < sections.length) {
			float size = dp(70);
			RectF preview = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
					(getWidth() + size) / 2, (getHeight() + size) / 2);
			previewPaint.setAlpha(170);
			canvas.drawRoundRect(preview, dp(8), dp(8), previewPaint);
			canvas.drawText(String.valueOf(sections[currentSection]), preview.centerX(),
					preview.centerY() - (previewTextPaint.ascent() + previewTextPaint.descent()) / 2, previewTextPaint);
		}
	}

	private boolean inIndex(MotionEvent ev) {
		if (!isIndexShown())
			return false;
		computeIndexRect();
		return indexRect.contains(ev.getX(), ev.getY());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking the ACTION_DOWN inside the strip keeps it from the rows and sends the rest of
		// that gesture to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && inIndex(ev))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (inIndex(ev)) {
				isIndexTouched = true;
				SelectSection(ev.getY());
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isIndexTouched) {
				SelectSection(ev.getY());
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release ends the index touch, removes the preview and consumes the event instead of
			// passing it to the list.
			if (isIndexTouched) {
				isIndexTouched = false;
				currentSection = -1;
				invalidate();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void SelectSection(float y) {
		if (!isIndexShown())
			return;
		// With a strip top of 12px, 520px high and 26 sections (20px cells), y 75 gives (75-12)/20
		// = 3.15, so section 3. The clamp keeps moves above or below the strip at the first or
		// last section.
		int section = (int) ((y - indexRect.top) / (indexRect.height() / sections.length));
		section = Math.max(0, Math.min(sections.length - 1, section));
		currentSection = section;
		// isIndexShown has checked sections, so the adapter was a SectionIndexer at the last
		// changeCursor. Its position counts only its own rows, so the header count is added for
		// setSelection.
		ListAdapter adapter = ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter();
		int position = ((SectionIndexer) adapter).getPositionForSection(section);
		setSelection(position + getHeaderViewsCount());
		invalidate();
	}
}
