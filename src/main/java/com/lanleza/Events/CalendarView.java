/*
 * Draws one day as a vertical timeline. RebindView adds one labelled row per hour between
 * AvailStarttime and AvailEndtime, and entries passed to SetWeekSet become TextViews placed
 * absolutely in a RelativeLayout. Each entry's top margin and height are its start and end hours
 * multiplied by the height of a half-hour slot, and overlapping entries are shifted into
 * side-by-side columns. GetView must run first because it looks up the containers the other
 * methods write to. Position math runs in an AsyncTask, and the views are added in its post step.
 */
package com.lanleza.Events;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanleza.R;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.ScrollRooms;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarView {

	private Context context;
	private LinearLayout LLList;
	private View.OnClickListener listner;
	private RelativeLayout relativeLayoutSunday;
	/**
	 * Pixel height of one half-hour slot; it stays 0 until the post in GetView measures it, and
	 * until then every computed height is 0.
	 */
	private double Row_height=0d;
	private double Row_Width=0d;
	/**
	 * Positioned entries built from weekDataPassed; replaced on each background run.
	 */
	public ArrayList<WeekSets>  weekDatas = new ArrayList<WeekSets>();	
	public ArrayList<WeekSets> weekDataPassed=new ArrayList<>();
	private int AvailStarttime = 0;
	private int AvailEndtime = 24;
	/**
	 * Fill colours for columns after the first, cycled by column index.
	 */
	int[] colors = { Color.MAGENTA, Color.YELLOW, Color.BLUE, Color.RED,Color.GREEN,Color.CYAN };
	int brandcolor;	
	private LinearLayout LLListItems;
	private ScrollRooms HsItems;
		
	public CalendarView(Context context,int brandcolor) {		
		this.context=context;		
		this.brandcolor=brandcolor;
	}
	
    public View GetView(){
    	LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.calendarview,null);         
        LLListItems=(LinearLayout)view.findViewById(R.id.LLListItems);
        relativeLayoutSunday=(RelativeLayout)view.findViewById(R.id.relativeLayoutSunday);
        LLList=(LinearLayout)view.findViewById(R.id.LLList);        
        // Posted so it runs after the layout pass, when the first hour row has a measured height.
        // If no row exists yet, the exception is swallowed and Row_height stays 0.
        LLList.post(new Runnable() {			
			@Override
			public void run() {
				if(Row_height==0d){
					try{
						// each hour row covers two half-hour slots
						Row_height=LLList.getChildAt(0).getHeight();	
						Row_height=Row_height/2;
						RefreshView();
					}catch(Exception ex){}
					
				}
			}
		});
                
        HsItems=(ScrollRooms)view.findViewById(R.id.HsItems);
        
        return view;
    }
    
    
    public void SetClickListner(View.OnClickListener listner){
    	this.listner=listner;
    }
    
    /**
     * Stores the entries, rebuilds the hour rows and re-lays out the entries. If Row_height is
     * still 0, every entry height is 0 until the posted measurement calls RefreshView.
     */
    void SetWeekSet(ArrayList<WeekSets>  weekDatas) {
		weekDataPassed=weekDatas;		
		RebindView();
		
		RefreshView();
	}
    
    void RebindView(){
    	LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    	
    	LLList.removeAllViews();
    	// Labels use a 12-hour clock: hour 0 shows 12 AM, hour 12 shows 12 PM and hour 13 shows 1
    	// PM.
    	for(int i=AvailStarttime;i<AvailEndtime;i++){
    	  View v=inflater.inflate(R.layout.appointment_item,null);
    	  LinearLayout LLAppointment=(LinearLayout)v.findViewById(R.id.LLAppointment);
    	  LLAppointment.addView(addLine());
    	  TextView txtTime=(TextView)v.findViewById(R.id.textView12am);
    	  if (i >= 12) {
			  txtTime.setText((i % 12 == 0 ? 12 : i % 12) + " PM");
		  } else {
			  txtTime.setText((i % 12 == 0 ? 12 : i % 12) + " AM");
		  }
    	  LLList.addView(v);
    	}    	
    }
    
    void RefreshView(){    	
        try{
			LLListItems.removeAllViews();
			// The item area is sized to the whole range: with AvailEndtime 24 and a 40px slot this
			// is 24*2*40 = 1920px.
			HsItems.getLayoutParams().height=getMatginTop(AvailEndtime);
			Row_Width = HsItems.getWidth();
			LinearLayout lay=new LinearLayout(context);
			lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			LLListItems.addView(lay);

			new LoadViewsInToWeekView().execute("");
		}catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    public class LoadViewsInToWeekView extends AsyncTask<String, Void, String>{
		private ArrayList<WeekSets> result = new ArrayList<WeekSets>();
		
		@Override
		protected void onPreExecute() { }
		
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread but only computes margins and sizes into WeekSets; no views
			// are touched until onPostExecute.
			weekDatas = new ArrayList<WeekSets>();
			for (int i = 0; i < weekDataPassed.size(); i++) {
				WeekSets week = weekDataPassed.get(i);		    	
				addWeekData(week.Start, week.End, GetWeekSetIndex(i),week.isFree,week.Text,week.Tag);
			}					
			result = weekDatas;
			return null;
		}

		@Override
		protected void onPostExecute(String str) {
				relativeLayoutSunday.removeAllViews();
				for(int k=0;k<result.size();k++){
					WeekSets weekToDay=result.get(k);				
					relativeLayoutSunday.addView(getButtonToLayout(weekToDay));
				}
		}
	}

    /**
     * The column count is the largest overlap index plus one; entry 0 is skipped because its index
     * is always 0.
     */
    int GetColumns(){    	
    	int Col=0;    			
    	for(int i=1;i<weekDataPassed.size();i++){
    		int c= GetWeekSetIndex(i);
    		if(c>Col)Col=c;
    	}        		
    	Col++;    	
    	return Math.max(Col, 1);
    }
    
    // column of an entry: number of earlier entries whose span contains its start
    int GetWeekSetIndex(int Curr){
    	// Take A 9:00–11:00, B 9:30–10:00 and C 10:30–12:00. B starts inside A, so it gets 1. C
    	// starts inside A but not inside B, so it also gets 1, which puts both B and C in the
    	// second column.
    	int c=0;
    	for(int Prev=0;Prev<Curr;Prev++){    		
    		if(getWeekSetStartTIme(weekDataPassed.get(Curr)) >= getWeekSetStartTIme(weekDataPassed.get(Prev)) && getWeekSetStartTIme(weekDataPassed.get(Curr))<getWeekSetEndTIme(weekDataPassed.get(Prev))){
    			c++;
    		}    		
    	}
    	return c;
    }
    
    double getWeekSetStartTIme(WeekSets WO){
    	return GetDoubleTime(WO.Start);      	
    }
    
    double getWeekSetEndTIme(WeekSets WO){
    	return GetDoubleTime(WO.End);
    }
    
    
	/**
	 * Converts the time of day to fractional hours and ignores the date, so 9:45 becomes 9 + 45/60
	 * = 9.75.
	 */
	double GetDoubleTime(Date Time){
		Calendar cTime = Calendar.getInstance();
		cTime.setTime(Time);
		double time = cTime.get(Calendar.HOUR_OF_DAY);
		if (cTime.get(Calendar.MINUTE) > 0) {
			time += cTime.get(Calendar.MINUTE)/60.0f;
		}
		return time;
    }
    
	public TextView getButtonToLayout(WeekSets item){		
		int OtherMargin=CommonFunctions.convertDpToPixel(1.5f, context);
		item.buttonHight=item.buttonHight;
		// Width is split evenly across all columns, and the x offset is the entry's column times
		// that width.
		int ButtonWidth=(int) (Row_Width/GetColumns());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ButtonWidth, item.buttonHight);
		params.setMargins(item.index*ButtonWidth,item.topMargin, 0, 0);
				
		TextView button = new TextView(context);
		button.setPadding(OtherMargin*2, 0, OtherMargin*2, OtherMargin*2);
		// Disabled entries get a translucent grey fill with no text or listener, and free entries
		// stay transparent. Busy entries get a rounded outlined shape and are drawn 1.5dp
		// narrower, so neighbouring columns keep a gap.
		if(item.isEnabled){
			button.setTag(item.Tag);
			button.setText(item.Text);
			button.setGravity(Gravity.CENTER);
			if(listner!=null){
				button.setOnClickListener(listner);
			}
			if(item.isFree){
				button.setBackgroundColor(Color.TRANSPARENT);
			}else{				
				params=new RelativeLayout.LayoutParams(ButtonWidth-OtherMargin, item.buttonHight);
				params.setMargins(item.index*ButtonWidth,item.topMargin, 0, 0);
				// Column 0 uses the brand colour; later columns cycle through colors, so column 1
				// is magenta and column 7 wraps back to magenta.
				GradientDrawable shape =getShape((item.index==0)?brandcolor:colors[(item.index-1) % colors.length]);
				if (Build.VERSION.SDK_INT >= 16){					
					button.setBackground(shape);
				}else{
					button.setBackgroundDrawable(shape);
				}
			}
		}else{
			button.setBackgroundColor(Color.parseColor("#70787878"));
		}
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);			
		button.setLayoutParams(params);
		return button;
	}

	/**
	 * The offset is hours from the range start times two slots times the slot height. With
	 * AvailStarttime 0 and Row_height 40, a start of 9.5 gives 9.5*2*40 = 760px.
	 */
	public int getMatginTop(double startTime){
		startTime=startTime-AvailStarttime;
		double subHigth=startTime*2;		
		return (int) (Row_height*subHigth);
	}

	void addWeekData(Date StartDate,Date EndDate,int Index,boolean isFree,String Text,Object Tag){
			double Starttime= GetDoubleTime(StartDate);			
			double endtime= GetDoubleTime(EndDate);			
			// Midnight reads as 0 and is treated as 24, so a block running to the end of the day
			// keeps a positive length; entries with zero or negative length are dropped.
			if(endtime==0d){endtime=24;}
			if((endtime-Starttime)>0){
				WeekSets W=getWeekObj(Starttime, endtime);					
			    	W.Start=StartDate;
			    	W.End=EndDate;
			    	W.index=Index;
			    	W.isFree=isFree;
			    	W.Text=Text;
			    	W.Tag=Tag;					    
				weekDatas.add(W);	
			}
	}

	WeekSets getWeekObj(double StartTime, double EndTime) {			
		int topMargin = getMatginTop(StartTime);
		int buttonHight = (getMatginTop(EndTime) - getMatginTop(StartTime));
		WeekSets W = new WeekSets();
		W.topMargin = topMargin;
		W.buttonHight = buttonHight;
		return W;
	}


    /**
     * Adds 0.5 for any non-zero minutes, so 9:10 and 9:50 both become 9.5. It then adds disabled
     * blocks for the range before the start and after the end, each in the given column.
     */
    void addDisableView(Date StartDate,Date EndDate,int Index){
    	Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		start.setTime(StartDate);
		end.setTime(EndDate);
		double Starttime = start.get(Calendar.HOUR_OF_DAY);
		if (start.get(Calendar.MINUTE) > 0) {
			Starttime += 0.5;
		}  
    	double endtime = end.get(Calendar.HOUR_OF_DAY);
    	if (end.get(Calendar.MINUTE) > 0) {
    		endtime += 0.5;
    	} else if (endtime == 0d) {
    		endtime=24;
    	}
    	if((Starttime - AvailStarttime)>0){
    		WeekSets W= getWeekObj(this.AvailStarttime, Starttime);
    		W.index=Index;
    		W.isEnabled=false;
    		weekDatas.add(W);
    	}
    	if(((AvailEndtime-endtime))>0){
    		WeekSets W=getWeekObj(endtime, this.AvailEndtime);
    		W.index=Index;
    		W.isEnabled=false;
    		weekDatas.add(W);
    	}    	
    }
        
    /**
     * A 1.5dp grey vertical line added to each hour row's LLAppointment.
     */
    public View addLine(){
    	LinearLayout LLLine=new LinearLayout(context);
    	LLLine.setOrientation(LinearLayout.VERTICAL);
    	LLLine.setLayoutParams(new LinearLayout.LayoutParams(CommonFunctions.convertDpToPixel(1.5f, context),LinearLayout.LayoutParams.MATCH_PARENT));
    	LLLine.setBackgroundColor(Color.GRAY);
    	return LLLine;
    }

    
    /**
     * A rectangle with 2dp corners, the given fill and a 1dp black outline, used for busy entries.
     */
    GradientDrawable getShape(int color){
    	 GradientDrawable shape=new GradientDrawable();
    	 shape.setShape(GradientDrawable.RECTANGLE);
		 int R=CommonFunctions.convertDpToPixel(2f, context);
		 int S=CommonFunctions.convertDpToPixel(1f, context);
    	 shape.setCornerRadii(new float[] { R, R, R, R, R, R, R, R });
    	 shape.setColor(color);
    	 shape.setStroke(S, Color.BLACK);
    	 return shape;
    }
    
}
