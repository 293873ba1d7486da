/*
 * Loads a survey's questions from the web service, builds one vertical block of input views per
 * displayed question, and on submit reads those blocks back into an XML answer document that it
 * posts to the same service. onCreate reads SurveyID and SessionCode from the intent, then
 * initialiseViews sends the GetSurvey request. runQue parses the reply into Questions and calls
 * BindQuestions. The submit path in onClick finds each question's block by its position in LLList,
 * so it must skip exactly the questions BindQuestions skipped. runSave checks the reply and, on
 * success, returns Points to the caller through setResult.
 */
package com.lanleza.Events;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanleza.HomeScreen;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSRequest;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.R;
import com.lanleza.bean.SurveyQuestions;
import com.lanleza.parser.SurveyQuestionsParser;
import com.lanleza.utility.BaseActivity;
import com.lanleza.utility.CommonActivity;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Feedback extends BaseActivity implements View.OnClickListener {

	private TextView imgSave, imgCancel;
	private LinearLayout LLList;
	/**
	 * Filled only by runQue. Until the reply arrives it stays empty, and a submit then posts an
	 * XML document with no answers.
	 */
	private List<SurveyQuestions> Questions = new ArrayList<SurveyQuestions>();
	/**
	 * Holds the RESPONSE field text from the save reply, which is handed back in the result
	 * intent.
	 */
	private String SurveyID, SessionCode, Points = "";
	/**
	 * Pattern used to parse a date field's tag when its picker is reopened.
	 */
	private String DateFormat = "dd-MM-yyyy";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window resizes when the soft keyboard opens, so the multi-line answer boxes stay
		// reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.feedback);
		// Assumes the launching intent carries extras. SessionCode may be absent, and the submit
		// path only appends it when it has a value.
		SurveyID = getIntent().getExtras().getString("SurveyID");
		SessionCode = getIntent().getExtras().getString("SessionCode");
		initialiseViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initialiseViews() {
		LLList = (LinearLayout) findViewById(R.id.LLList);

		imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel.setText(getMessage(this, "APP_Cancel"));
		imgCancel.setVisibility(View.VISIBLE);
		imgCancel.setOnClickListener(this);

		imgSave = (TextView) findViewById(R.id.imgSave);
		imgSave.setVisibility(View.VISIBLE);
		imgSave.setOnClickListener(this);
		imgSave.setText(getMessage(this, "APP_Submit"));

		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(getMessage(this, "APP_Feedback"));
		txtHeader.setVisibility(View.VISIBLE);
		changeFontSize(this);
		WSResponce WS = new WSResponce(this);
		// The request is queued on WSResponce and started. runQue later runs with the reply in
		// Response.
		WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "", runQue, WSResponce.METHOD_POST);
		String param = CommonFunctions.getFeedbackParam(GetEventCode(), SessionCode, SurveyID);
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetSurvey), "", param);
		wReq.SetUploadJsonResponce(true);
		wReq.AddParameters("request body", requestBody);
		WS.AddRequest(wReq);
		WS.Start();
	}

	/**
	 * An empty reply, or one containing the ERROR_MESSAGE marker, skips binding, so the screen
	 * stays with no questions.
	 */
	RunnableResponce runQue = new RunnableResponce() {

		@Override
		public void run() {
			if (CommonFunctions.HasValue(Response)) {
				if (!Response.contains("<ERROR_MESSAGE>")) {
					SurveyQuestionsParser parser = new SurveyQuestionsParser(Response);
					Questions = parser.GetList();
					BindQuestions();
					changeFontSize(LLList);
				}
			}
		}
	};

	/**
	 * i counts the blocks added so far, not the position in Questions, and it is also the index
	 * used to look up the earlier entry. queno advances only when a numbered header is drawn, so
	 * speaker-repeat rows with the same QUESTION_ID share one number. For example, entries for
	 * question 7 with speakers A and B give "1) text" and name A, then only name B.
	 */
	void BindQuestions() {
		int i = 0;
		int queno = 1;
		// p is 5dp converted to pixels. Question blocks get p side margins and 2p top and bottom
		// margins, while speaker names get no left margin.
		int p = CommonFunctions.convertDpToPixel(5, this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(p, 2 * p, p, 2 * p);

		LinearLayout.LayoutParams paramName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramName.setMargins(0, p, p, p);

		for (SurveyQuestions que : Questions) {
			LinearLayout LLQue = new LinearLayout(this);
			LLQue.setOrientation(LinearLayout.VERTICAL);
			LLQue.setLayoutParams(param);

			// Speaker-repeat questions without a speaker name produce no block at all. The submit
			// loop applies the same test.
			if (!que.REPEAT_FOR_SPEAKERS || CommonFunctions.HasValue(que.SPEAKER_NAME)) {
				if (!que.REPEAT_FOR_SPEAKERS || (i != 0 && que.REPEAT_FOR_SPEAKERS && !(Questions.get(i - 1).QUESTION_ID == que.QUESTION_ID))
						|| (i == 0 && que.REPEAT_FOR_SPEAKERS)) {
					LinearLayout LLQuetion = new LinearLayout(this);

					TextView textL = new TextView(this);
					textL.setText((queno++) + ") ");
					textL.setId(R.id.txtQuestion);
					textL.setTypeface(Typeface.DEFAULT);
					textL.setTextColor(Color.BLACK);
					LLQuetion.addView(textL);

					TextView text = new TextView(this);
					// Mandatory questions get a red asterisk appended as HTML after the question
					// text.
					text.setText(Html.fromHtml(que.QUESTION + (que.MANDATORY ? "<font color=\"red\">" + "  *" + "</font>" : "")));
					text.setId(R.id.txtQuestion);
					text.setTypeface(Typeface.DEFAULT);
					text.setTextColor(Color.BLACK);
					LLQuetion.addView(text);
					LLQue.addView(LLQuetion);
				}

				if (que.REPEAT_FOR_SPEAKERS) {
					TextView text = new TextView(this);
					text.setText(que.SPEAKER_NAME);
					text.setId(R.id.txtQuestion);
					text.setTypeface(Typeface.DEFAULT);
					text.setLayoutParams(paramName);
					text.setTextColor(Color.BLACK);
					LLQue.addView(text);
				}

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(10, 10, 10, 10);

				// An option list counts as present only when CHOICE_EXISTS is set and CHOICE is
				// non-empty. Combo questions get radio buttons even without the flag.
				boolean isChoice = que.CHOICE_EXISTS && CommonFunctions.HasValue(que.CHOICE);
				if (que.QUESTION_TYPE.equalsIgnoreCase("Text") || que.QUESTION_TYPE.equalsIgnoreCase("combo")) {
					// Options and ids are split on '|' and paired by index. For example, CHOICE
					// "Yes|No|Other" with CHOICE_ID "1|2|3" gives three buttons whose view ids and
					// tags are 1, 2 and 3. Blank options are skipped, but their ids keep the same
					// index. A non-numeric id throws NumberFormatException.
					if ((isChoice || que.QUESTION_TYPE.equalsIgnoreCase("combo")) && CommonFunctions.HasValue(que.CHOICE)
							&& CommonFunctions.HasValue(que.CHOICE_ID)) {
						RadioGroup rg = new RadioGroup(this);
						String[] options = que.CHOICE.split("\\|", 0);
						String[] optionsId = que.CHOICE_ID.split("\\|");
						for (int j = 0; j < options.length; j++) {
							if (CommonFunctions.HasValue(options[j])) {
								RadioButton rb = new RadioButton(this);
								rb.setId(Integer.parseInt(optionsId[j]));
								// Creating View for RadioButton
								rb.setText(options[j]);
								rb.setTag(optionsId[j]);
								rb.setTextColor(Color.BLACK);
								RadioGroup.LayoutParams layoutParams1 = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								rg.addView(rb, layoutParams1);
							}
						}
						rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup rg, int checkedId) {
								hideKeyboard();
								int radioButtonID = rg.getCheckedRadioButtonId();
								View radioButton = rg.findViewById(radioButtonID);
								LinearLayout LLQue = (LinearLayout) rg.getParent();
								// The free-text box is only editable when the last option is picked
								if (LLQue.getChildAt(LLQue.getChildCount() - 2) instanceof EditText) {
									EditText ed = (EditText) LLQue.getChildAt(LLQue.getChildCount() - 2);
									if (rg.indexOfChild(radioButton) == rg.getChildCount() - 1) {
										ed.setEnabled(true);
									} else {
										ed.setText("");
										ed.setEnabled(false);
									}
								}
							}
						});
						LLQue.addView(rg, layoutParams);
					}

					// Combo questions always get a text box, initially disabled until the last
					// radio option is picked. Plain Text questions get an enabled box only when
					// they have no option list.
					if (!isChoice || que.QUESTION_TYPE.equalsIgnoreCase("combo")) {
						EditText edText = new EditText(this);
						edText.setSingleLine(false);
						edText.setEnabled(!que.QUESTION_TYPE.equalsIgnoreCase("combo"));
						edText.setBackgroundResource(R.drawable.rounded_edittext);
						edText.setLines(4);
						edText.setGravity(Gravity.TOP);
						edText.setTextColor(Color.BLACK);
						LLQue.addView(edText, layoutParams);
					}
				} else if (que.QUESTION_TYPE.equalsIgnoreCase("M_Text")) {
					// One checkbox per non-blank option, tagged with the id at the same index.
					// CHOICE_ID therefore needs at least as many entries as CHOICE.
					if (isChoice && CommonFunctions.HasValue(que.CHOICE) && CommonFunctions.HasValue(que.CHOICE_ID)) {
						String[] options = que.CHOICE.split("\\|");
						String[] optionsId = que.CHOICE_ID.split("\\|");
						for (int j = 0; j < options.length; j++) {
							if (CommonFunctions.HasValue(options[j])) {
								CheckBox rb = new CheckBox(this);
								rb.setText(options[j]);
								rb.setTag(optionsId[j]);
								rb.setTextColor(Color.BLACK);
								LLQue.addView(rb, layoutParams);
							}
						}
					}
				} else if (que.QUESTION_TYPE.equalsIgnoreCase("Number") || que.QUESTION_TYPE.equalsIgnoreCase("Rating")) {
					// Five stars in whole steps. Zero stars is treated as unanswered on submit.
					RatingBar rbar = new RatingBar(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					rbar.setLayoutParams(params);
					rbar.setStepSize(1);
					rbar.setNumStars(5);
					rbar.setMax(5);
					LLQue.addView(rbar);
				} else if (que.QUESTION_TYPE.equalsIgnoreCase("date")) {
					EditText edText = new EditText(this);
					edText.setSingleLine(true);
					// Not focusable, so a tap opens the date picker instead of the keyboard. The
					// chosen date is stored in the tag, and the text only starts as a prompt.
					edText.setFocusable(false);
					edText.setBackgroundResource(R.drawable.rounded_edittext);
					edText.setTextColor(Color.BLACK);
					LinearLayout.LayoutParams Titleparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					Titleparam.setMargins(5, 5, 5, 5);
					edText.setLayoutParams(Titleparam);
					edText.setPadding(5, 5, 5, 5);
					edText.setText(getMessage(this, "APP_Select_date"));
					edText.setTypeface(Typeface.DEFAULT_BOLD);
					edText.setGravity(Gravity.CENTER);
					edText.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Calendar c = Calendar.getInstance();
							// Records which field opened the picker so onDateSet writes into that
							// field.
							txtDate = (EditText) v;

							String Date = txtDate.getTag() == null ? "" : txtDate.getTag().toString();
							// A field with no stored date opens the picker at today's date.
							c.setTime(CommonFunctions.HasValue(Date) ? CommonFunctions.convertStringToDate(DateFormat, Date) : new Date());

							int year = c.get(Calendar.YEAR);
							int month = c.get(Calendar.MONTH);
							int day = c.get(Calendar.DAY_OF_MONTH);

							DatePickerDialog dialog = new DatePickerDialog(Feedback.this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker pickerView, int pickedYear, int pickedMonth, int pickedDay) {
									Calendar c = Calendar.getInstance();
									// The Calendar month is zero-based, as DatePicker reports it.
									// The time-of-day fields keep the current time.
									c.set(Calendar.YEAR, pickedYear);
									c.set(Calendar.MONTH, pickedMonth);
									c.set(Calendar.DAY_OF_MONTH, pickedDay);
									String Date = CommonFunctions.convertDateToString(getCurrentDateFormat(), c.getTime());
									// The tag, not the visible text, is what the submit path reads
									// as the answer.
									txtDate.setTag(Date);
									txtDate.setText(Date);
								}
							}, year, month, day);
							dialog.show();
						}
					});
					LLQue.addView(edText, layoutParams);
				}
				// The divider must stay the last child, because the combo lookups at
				// getChildCount() - 2 depend on it.
				LLQue.addView(addVerticleLine(this));
				LLList.addView(LLQue);
				// Counts only the blocks actually added.
				i++;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgCancel:
			finish();
			break;

		case R.id.imgSave:

			String Xml = "<XML>";
			boolean isRight = true;
			// pos is the child index in LLList. It advances only for questions passing the same
			// filter as BindQuestions, so it points at the block built for question i.
			for (int i = 0, pos = -1; i < Questions.size(); i++) {
				SurveyQuestions que = Questions.get(i);
				if (!que.REPEAT_FOR_SPEAKERS || CommonFunctions.HasValue(que.SPEAKER_NAME)) {
					pos++;
					String Answer = "";
					LinearLayout LLQue = (LinearLayout) LLList.getChildAt(pos);

					if (que.QUESTION_TYPE.equalsIgnoreCase("Text") || que.QUESTION_TYPE.equalsIgnoreCase("combo")) {
						boolean isChoice = que.CHOICE_EXISTS && CommonFunctions.HasValue(que.CHOICE);
						if (isChoice || que.QUESTION_TYPE.equalsIgnoreCase("combo")) {
							for (int j = 0; j < LLQue.getChildCount(); j++) {
								if (LLQue.getChildAt(j) instanceof RadioGroup) {
									RadioGroup rg = (RadioGroup) LLQue.getChildAt(j);
									int radioButtonID = rg.getCheckedRadioButtonId();
									View radioButton = rg.findViewById(radioButtonID);
									if (radioButton != null) {
										// The answer is the option id from the tag. Combo
										// questions append "|" and, when the last option is
										// chosen, the encoded free text. For example, last option
										// id 3 with text "late" gives "3|late", and option 1 gives
										// "1|".
										Answer = radioButton.getTag().toString();
										if (que.QUESTION_TYPE.equalsIgnoreCase("combo")) {
											Answer += "|";
											if (rg.indexOfChild(radioButton) == rg.getChildCount() - 1) {
												if (LLQue.getChildAt(LLQue.getChildCount() - 2) instanceof EditText) {
													EditText ed = (EditText) LLQue.getChildAt(LLQue.getChildCount() - 2);
													Answer += CommonFunctions.encodeXmlAttribute(ed.getText().toString());
												}
											}
										}
									}
									// Stops at the first RadioGroup, whether or not any button is
									// checked.
									break;
								}
							}
						} else {
							for (int j = 0; j < LLQue.getChildCount(); j++) {
								if (LLQue.getChildAt(j) instanceof EditText) {
									EditText ed = (EditText) LLQue.getChildAt(j);
									// A free-text answer comes from the first EditText in the
									// block, encoded as an XML attribute value.
									Answer = CommonFunctions.encodeXmlAttribute(ed.getText().toString());
									break;
								}
							}
						}
					} else if (que.QUESTION_TYPE.equalsIgnoreCase("M_Text")) {
						if (que.CHOICE_EXISTS && CommonFunctions.HasValue(que.CHOICE)) {
							for (int j = 0; j < LLQue.getChildCount(); j++) {
								if (LLQue.getChildAt(j) instanceof CheckBox) {
									CheckBox chkCh = (CheckBox) LLQue.getChildAt(j);
									// Checked ids are joined with '|' and the trailing separator
									// is then cut. For example, ticking ids 2 and 5 gives "2|5|"
									// and then "2|5".
									if (chkCh.isChecked())
										Answer += chkCh.getTag() + "|";
								}
							}
							if (CommonFunctions.HasValue(Answer) && Answer.contains("|")) {
								Answer = Answer.substring(0, Answer.lastIndexOf('|'));
							}
						}
					} else if (que.QUESTION_TYPE.equalsIgnoreCase("Number") || que.QUESTION_TYPE.equalsIgnoreCase("Rating")) {
						for (int j = 0; j < LLQue.getChildCount(); j++) {
							if (LLQue.getChildAt(j) instanceof RatingBar) {
								RatingBar rbar = (RatingBar) LLQue.getChildAt(j);
								// The rating is cast to int. Zero stars leaves Answer empty.
								if (rbar.getRating() > 0) {
									Answer = (int) rbar.getRating() + "";
								}
							}
						}
					} else if (que.QUESTION_TYPE.equalsIgnoreCase("date")) {
						for (int j = 0; j < LLQue.getChildCount(); j++) {
							if (LLQue.getChildAt(j) instanceof EditText) {
								EditText txtDate = (EditText) LLQue.getChildAt(j);
								// Reads the tag so the untouched prompt text is never sent as an
								// answer.
								if (txtDate.getTag() != null)
									Answer = txtDate.getTag().toString();
							}
						}
					}

					// One empty mandatory answer blocks the whole submission, but the loop still
					// finishes building the XML.
					if (!CommonFunctions.HasValue(Answer) && que.MANDATORY)
						isRight = false;

					// Empty answers are left out. SUB_CODE is empty when SPEAKER_ID is "0", and
					// otherwise carries the speaker id.
					if (CommonFunctions.HasValue(Answer)) {
						Xml += "<DIS_SURVEY_ANS>";
						Xml += "<SUB_CODE>" + (que.SPEAKER_ID.equalsIgnoreCase("0") ? "" : que.SPEAKER_ID) + "</SUB_CODE>";
						Xml += "<QUESTION_ID>" + que.QUESTION_ID + "</QUESTION_ID>";
						Xml += "<ANSWER>";
						Xml += Answer + "</ANSWER>";
						Xml += "</DIS_SURVEY_ANS>";
					}
				}
			}
			Xml += "</XML>";

			if(isRight){
				String itemCode = GetEventCode();
				// The item code is the event code, plus "/SessionCode" when a session code was
				// supplied.
				if(CommonFunctions.HasValue(SessionCode)){
					itemCode += "/" + SessionCode;
				}
				WSResponce WS = new WSResponce(this);
				WSRequest wReq = new WSRequest(Constants.WSUrl + "/GetData", "", runSave, WSResponce.METHOD_POST);
				String param = CommonFunctions.getSaveSurveyAnsParam(SurveyID, itemCode, Xml);
				String requestBody = CommonFunctions.getRequestBody(getString(R.string.SaveSurveyAns), "", param);
				wReq.SetUploadJsonResponce(true);
				wReq.AddParameters("request body", requestBody);
				WS.AddRequest(wReq);
				WS.Start();
			}else {
				ShowAlert(getMessage(this, "FeedbackMandatory"));
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Success means the RESPONSE field, lowercased, contains "success". The dialog cannot be
	 * cancelled, so OK is the only way out: it sets RESULT_OK with Points and closes the screen.
	 * On failure an alert is shown and the screen stays open for another attempt.
	 */
	RunnableResponce runSave = new RunnableResponce() {

		@Override
		public void run() {
			boolean succ = false;
			if (CommonFunctions.HasValue(Response)) {

				Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
				succ = CommonFunctions.convertStringToLowerCase(Points).contains("success");
			}

			if (succ) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Feedback.this);
				builder.setTitle(CommonActivity.getMessage(Feedback.this, "alertTitle"));
				builder.setMessage(CommonActivity.getMessage(Feedback.this, "FeedbackSuccess"));
				builder.setNeutralButton(CommonActivity.getMessage(Feedback.this, "APP_OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Feedback.this, HomeScreen.class);
						intent.putExtra("Points", Points);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
				builder.setCancelable(false);
				builder.show();

			} else {
				ShowAlert(CommonActivity.getMessage(Feedback.this, "FeedbackFailed"));
			}
		}
	};

	/**
	 * Shared by all date fields. It holds whichever field was tapped last, for the picker callback
	 * to write into.
	 */
	EditText txtDate;
}
