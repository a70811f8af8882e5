/*
 * Renders an order's action log as a vertical stack of TextViews, one per entry, each showing a
 * formatted date-time and a localized status name. setActionLogList rebuilds the whole stack on
 * every call, and the first entry is shown in bold.
 */
package com.torvobex.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvobex.R;
import com.torvobex.data.BaseFormater;
import com.torvobex.utils.TimeHelper;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;

public class OrderActionLogView extends LinearLayout {


    // defines
    private static final int BACKGROUND_COLOR   = 0xFFEEEEEE;
    private static final int TEXT_COLOR         = 0xFF202020;
    /**
     * Passed to TextView.setTextSize(float), which reads the value in sp.
     */
    private static final int FONTSIZE_SP        = 14;


    // variables
    private int     mBackgroundColor;
    private int     mTextColor;
    private int     mnFontSize;

    /**
     * status_id is used directly as the index, so ids 0 to 9 map to these strings in order; for
     * example, 4 gives shippedOrderStatusString.
     */
    private int[]   mStatusStringArray  = {R.string.unConfirmedOrderStatusString,
                                        R.string.pendingOrderStatusString,
                                        R.string.seenOrderStatusString,
                                        R.string.processingOrderStatusString,
                                        R.string.shippedOrderStatusString,
                                        R.string.completedOrderStatusString,
                                        R.string.rejectedOrderStatusString,
                                        R.string.canceledOrderStatusString,
                                        R.string.deletedOrderStatusString,
                                        R.string.readyOrderStatusString
                                         };

    // Constructors and initializers
    public OrderActionLogView(Context context) {
        super(context);
        initControl(context);
    }
    public OrderActionLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context);
    }
    public OrderActionLogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OrderActionLogView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initControl(context);
    }

    /**
     * Vertical orientation stacks one row per log entry.
     */
    private void initControl(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        mBackgroundColor = BACKGROUND_COLOR;
        mTextColor = TEXT_COLOR;
        mnFontSize = FONTSIZE_SP;
    }

    public void setActionLogList(List<HashMap<String, Object>> actionLogList) {
       // Removing the old rows first stops repeated calls from piling up rows. A null list leaves
       // the view empty.
       this.removeAllViews();
        if (actionLogList != null) {
            for (int i = 0; i < actionLogList.size(); i++) {
                HashMap<String, Object> actionLog = actionLogList.get(i);
                TextView  view = createActionLogTextView(mBackgroundColor, mTextColor, mnFontSize);
                // Only the first entry in list order is shown in bold.
                if (i == 0) {
                    view.setTypeface(view.getTypeface(), Typeface.BOLD);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the left indent and top gap do not scale with screen
                // density.
                params.setMargins(15, 2, 0, 0);
                view.setText(formatActionLogString(actionLog));
                this.addView(view, params);
            }
        }
    }

    private String formatActionLogString(HashMap<String, Object> actionLog) {
        String logString = "";
        String date = BaseFormater.readString(actionLog, "action_time");
        int    status = BaseFormater.readInteger(actionLog, "status_id");
        DateFormat dtf = DateFormat.getDateTimeInstance();
        // Uses the device's default locale and its default date and time styles.
        date = dtf.format(TimeHelper.getDateTimeFromString(date));

        try {
            // An out-of-range status_id throws here and is caught, which leaves the whole row text
            // empty, the date included.
            logString = date + "  " + getResources().getString(mStatusStringArray[status]);
        } catch(Exception e) {}

        return logString;
    }

    private TextView createActionLogTextView(int backgroundColor, int textColor, int fontSize) {
        TextView view = new TextView(getContext());
        view.setTextColor(textColor);
        view.setBackgroundColor(backgroundColor);
        view.setTextSize(fontSize);
        view.setText("");
        // The padding is in pixels. Each row gets a fresh TextView with its own colours and size,
        // taken from the fields set in initControl.
        view.setPadding(10, 10, 10, 10);
        return view;
    }


    

}
