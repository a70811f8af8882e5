/*
 * Shows a form for entering or editing an address, with cascading city, area and sub-area pickers
 * filled from remote JSON feeds. Making the view visible fetches the cities; each feed's result
 * picks a row and starts the next feed, so city, then area, then sub-area are selected in turn.
 * The chosen IDs are kept as tags on the three name TextViews, and the add button reads them from
 * there. Only one dropdown ListView is open at a time, tracked in mOpenedList, and a touch outside
 * it closes it. Add validates the text fields, reports to the listener and clears the form.
 */
package com.torvobex.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.adapters.SimpleTextAdapter;
import com.torvobex.data.BaseFormater;
import com.torvobex.dialogs.LoadingDialog;
import com.torvobex.dialogs.MessageDialog;
import com.torvobex.managers.FeedLoaderManager;

import java.util.HashMap;
import java.util.List;

public class NewAddressView extends LinearLayout {


    // Interfaces
    public interface NewAddressListener {
        /**
         * Called only after validate passes. The city, area and sub-area IDs are read from the
         * name views' tags, so each is 0 until a feed has filled it. addressID is the value
         * updateAddress or clearView last stored.
         */
        void addClicked(Integer addressID, String addressTitle, int cityID, int areaID, int subAreaID, String street, String building, String flat, String floor, String directions);
        /**
         * Runs after clearView, so the fields are already empty when the listener gets control.
         */
        void cancelClicked();
    }


    // Private Variables
    private int                 mAddressID;
    private TextView            mAddressLabel;
    private EditText            mAddressTitle;
    private TextView            mCityName;
    private ImageView           mCityArrowDown;
    private ListView            mCityListView;
    private TextView            mAreaName;
    private ImageView           mAreaArrowDown;
    private ListView            mAreaListView;
    private TextView            mSubAreaName;
    private ImageView           mSubAreaArrowDown;
    private ListView            mSubAreaListView;
    private EditText            mStreet;
    private EditText            mFlat;
    private EditText            mBuilding;
    private EditText            mFloor;
    private EditText            mDirections;
    private Button              mCancel;
    private Button              mAdd;
    /**
     * These are the requested IDs that pick the starting rows when the view becomes visible; a
     * later pick from a list changes only the tags, not these fields.
     */
    private int                 mCityID, mAreaID, mSubareaID;

    private MessageDialog       mErrorMessage;
    private LoadingDialog       mLoadingDialog;
    private NewAddressListener  mListener;
    private SimpleTextAdapter   mCityAdapter, mAreaAdapter, mSubAreaAdapter;
    /**
     * Rows of the latest city, area and sub-area feeds. Item-click positions index straight into
     * these lists, and each row is read for "id" and "name_en".
     */
    private List<HashMap<String, Object>>   mCityList, mAreaList, mSubAreaList;
    /**
     * The dropdown that is currently shown, or null. The display*List methods set it, and
     * closeOpenedList and onInterceptTouchEvent clear it.
     */
    private ListView            mOpenedList;



    // Constructors and initializers
    public NewAddressView(Context context) {
        super(context);
        init(context);
    }

    public NewAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NewAddressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mErrorMessage = new MessageDialog(context);
        mLoadingDialog = new LoadingDialog(context);

        // The layout is inflated with no parent and then added with MATCH_PARENT params, so it
        // fills this LinearLayout.
        View viewGroup  = inflate(context, R.layout.add_address_view_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // initControls must run before handleClicks and handleListSelect, because those attach
        // listeners to the views it looks up.
        initControls(viewGroup);
        addView(viewGroup, params);
        handleClicks();
        handleListSelect();
    }

    public void setListener(NewAddressListener listener) {
        mListener = listener;
    }
    public void removeListener() { mListener = null; }

    /**
     * Zeroing the seed IDs means that the next time the view is shown, getCityPositionFromID and
     * the others fall back to position 0, so the first city, first area and first sub-area are
     * picked.
     */
    public void clearView() {
        mAddressID = 0;
        mSubareaID = 0;
        mAreaID = 0;
        mCityID = 0;
        mAddressTitle.setText("");
        mStreet.setText("");
        mFlat.setText("");
        mBuilding.setText("");
        mFloor.setText("");
        mDirections.setText("");
        mCityName.setText("");
        mAreaName.setText("");
        mSubAreaName.setText("");
    }

    /**
     * Stores the IDs without resolving names; the names stay blank until setVisibility(VISIBLE)
     * reloads the feeds and looks these IDs up. addressID is unboxed into an int, so it must not
     * be null.
     */
    public void updateAddress(Integer addressID, String title, int cityID, int areadID, int subAreaID, String street, String building, String flat, String floor, String directions) {
        mAddressID = addressID;
        mAddressTitle.setText(title);
        mCityID = cityID;
        mAreaID = areadID;
        mSubareaID = subAreaID;
        mStreet.setText(street);
        mFlat.setText(flat);
        mBuilding.setText(building);
        mFloor.setText(floor);
        mDirections.setText(directions);
        mCityName.setText("");
        mAreaName.setText("");
        mSubAreaName.setText("");
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // Every showing fetches the city feed again. For example, with mCityID 7 the row whose
            // "id" is 7 is selected, and its areas are loaded next.
            initCityList(mCityID, mAreaID, mSubareaID);
        }
    }






    // Private Methods
    private void initControls(View view) {
        mAddressLabel = (TextView)view.findViewById(R.id.addNewAddressLabel);
        mAddressTitle = (EditText)view.findViewById(R.id.addressTitle);
        mCityName = (TextView)view.findViewById((R.id.cityName));
        mCityArrowDown = (ImageView)view.findViewById((R.id.cityArrowDown));
        mCityListView = (ListView)view.findViewById((R.id.cityList));
        mAreaName = (TextView)view.findViewById((R.id.areaName));
        mAreaArrowDown = (ImageView)view.findViewById((R.id.areaArrowDown));
        mAreaListView = (ListView)view.findViewById((R.id.areaList));
        mSubAreaName = (TextView)view.findViewById((R.id.subAreaName));
        mSubAreaArrowDown = (ImageView)view.findViewById((R.id.subAreaArrowDown));
        mSubAreaListView = (ListView)view.findViewById((R.id.subAreaList));
        mStreet = (EditText)view.findViewById((R.id.street));
        mFlat = (EditText)view.findViewById((R.id.flat));
        mBuilding = (EditText)view.findViewById((R.id.building));
        mFloor = (EditText)view.findViewById((R.id.floor));
        mDirections = (EditText)view.findViewById((R.id.directions));
        mCancel = (Button)view.findViewById(R.id.cancelButton);
        mAdd = (Button)view.findViewById(R.id.addAddressButton);
        // Names start empty until the city feed fills them, and the IDs that addClicked sends
        // start at 0.
        mCityName.setText("");
        mAreaName.setText("");
        mSubAreaName.setText("");
        // Starting the tags at 0 keeps the Integer casts in the add handler from getting null
        // before any feed arrives.
        mCityName.setTag(0);
        mAreaName.setTag(0);
        mSubAreaName.setTag(0);
    }

    /**
     * Only enables or disables the button; validate still runs on each click.
     */
    public void enableAddAddress(boolean bEnable) { mAdd.setEnabled(bEnable); }

    private void handleClicks() {

        // display city list
        mCityName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displayCityList();
            }
        });
        // The arrow opens the same list as the name, so either view works as the tap target.
        mCityArrowDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displayCityList();
            }
        });


        // display Area list
        mAreaName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displayAreaList();
            }
        });
        mAreaArrowDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displayAreaList();
            }
        });
        mSubAreaName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySubAreaList();
            }
        });
        mSubAreaArrowDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySubAreaList();
            }
        });



        // add and cancel
        mAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate runs even when no listener is set, so the error dialog still appears.
                // The field values are passed as arguments before clearView empties them.
                if (validate() && mListener != null) {
                    mListener.addClicked(mAddressID, mAddressTitle.getText().toString(), (Integer)mCityName.getTag(), (Integer)mAreaName.getTag(), (Integer)mSubAreaName.getTag(), mStreet.getText().toString(), mBuilding.getText().toString(), mFlat.getText().toString(), mFloor.getText().toString(), mDirections.getText().toString());
                    clearView();
                }
            }
        });
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears first so the form is empty whether or not a listener is attached.
                clearView();
                if (mListener != null) mListener.cancelClicked();
            }
        });
     }


    /**
     * Checks title, street, flat, building and floor in that order, and shows the message for the
     * first empty one only. For example, a title of "Home" with an empty street shows only the
     * street message and returns false. Directions and the city/area choices are not checked, and
     * a field holding only spaces counts as filled.
     */
    private boolean validate() {
        boolean bValid   = false;
        if (mAddressTitle.getText().toString().length() == 0) {
            mErrorMessage.displayMessage(getResources().getString(R.string.addressTittleErrorString), getResources().getString(android.R.string.ok), null, false, null);
        } else if (mStreet.getText().toString().length() == 0) {
            mErrorMessage.displayMessage(getResources().getString(R.string.addressStreetErrorString), getResources().getString(android.R.string.ok), null, false, null);
        } else if (mFlat.getText().toString().length() == 0) {
            mErrorMessage.displayMessage(getResources().getString(R.string.addressFlatErrorString), getResources().getString(android.R.string.ok), null, false, null);
        } else if (mBuilding.getText().toString().length() == 0) {
            mErrorMessage.displayMessage(getResources().getString(R.string.addressBuildingErrorString), getResources().getString(android.R.string.ok), null, false, null);
        } else if (mFloor.getText().toString().length() == 0) {
            mErrorMessage.displayMessage(getResources().getString(R.string.addressFloorErrorString), getResources().getString(android.R.string.ok), null, false, null);
        } else {
            bValid = true;
        }
        return bValid;
    }






    private void handleListSelect() {

        // Loads areas with areaID 0, so fillAreaList falls back to the first area and the chain
        // then picks that area's first sub-area. The city name is shown at once, while the area
        // feed is still loading.
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> city = mCityList.get(position);
                initAreaList(BaseFormater.readInteger(city, "id"), 0, 0);
                displayCityName(position);
                closeOpenedList();
            }
        });
        // As with a city pick: the sub-areas for this area are reloaded with subareaID 0, so the
        // first one is selected.
        mAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> area = mAreaList.get(position);
                initSubAreaList(BaseFormater.readInteger(area, "id"), 0);
                displayAreaName(position);
                closeOpenedList();
            }
        });
        // A sub-area pick starts no feed; it only sets the name and the tag that addClicked reads.
        mSubAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                displaySubAreaName(position);
                closeOpenedList();
            }
        });

    }

    /**
     * Does nothing when no list is open, so it is harmless after onInterceptTouchEvent has already
     * closed the list.
     */
    private void closeOpenedList() {
        if (mOpenedList != null) {
            mOpenedList.setVisibility(GONE);
            mOpenedList = null;
        }
    }


    private void displayCityList() {
        // Recording the list lets onInterceptTouchEvent close it on an outside touch. bringToFront
        // draws it over the fields laid out below it.
        mOpenedList = mCityListView;
        mCityListView.setVisibility(VISIBLE);
        mCityListView.bringToFront();
    }
    /**
     * Shows the loading dialog. Each stage of the city, area and sub-area chain shows it again and
     * dismisses it when its own feed returns.
     */
    private void initCityList(final int cityID, final int areaID, final int subareaID) {
        mLoadingDialog.displayLoading();
        // Only JSONFeedLoaded and feedLoadError do any work here; the list-shaped feedLoaded
        // callback is left empty.
        FeedLoaderManager.getInstance().loadJSONFeed(MainApp.mAppConstants.citiesURL(), false, new FeedLoaderManager.FeedLoaderListener() {
            @Override
            public void feedLoaded(String feedURL, List<HashMap<String, Object>> dataList) {
            }

            @Override
            public void feedLoadError(String feedURL, int errorCode, String error) {
                // On an error the chain stops at this stage, and the names and tags keep whatever
                // they already held.
                mLoadingDialog.dismissDialog();
                mErrorMessage.displayMessage(getResources().getString(R.string.connectionErrorString), getResources().getString(android.R.string.ok), null, false, null);
            }

            @Override
            public void JSONFeedLoaded(String feedURL, final HashMap<String, Object> jsonData) {
                // post queues the work on the view's UI thread, so the adapters and TextViews are
                // changed from there.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismissDialog();
                        fillCityList((List<HashMap<String, Object>>)jsonData.get("items"), cityID, areaID, subareaID);
                    }
                });
            }
        });
    }
    /**
     * Returns the index of the row whose "id" equals cityID, or 0 when cityID is 0 or less or has
     * no match. For example, with ids [4, 7, 9], cityID 7 gives 1 and cityID 5 gives 0.
     */
    private int getCityPositionFromID(List<HashMap<String, Object>> dataList, int cityID) {
        int position = 0;
        if (cityID > 0) {
            for (HashMap<String, Object> item : dataList) {
                if (BaseFormater.readInteger(item, "id") == cityID) {
                    return position;
                }
                position++;
            }
        }
        return 0;
    }
    /**
     * Same lookup and the same fallback to 0 as getCityPositionFromID, run on the area feed.
     */
    private int getAreaPositionFromID(List<HashMap<String, Object>> dataList, int areaID) {
        int position = 0;
        if (areaID > 0) {
            for (HashMap<String, Object> item : dataList) {
                if (BaseFormater.readInteger(item, "id") == areaID) {
                    return position;
                }
                position++;
            }
        }
        return 0;
    }
    /**
     * Same lookup on the sub-area feed. Its result is passed to displaySubAreaName, which also
     * handles an empty list.
     */
    private int getSubAreaPositionFromID(List<HashMap<String, Object>> dataList, int subAreaID) {
        int position = 0;
        if (subAreaID > 0) {
            for (HashMap<String, Object> item : dataList) {
                if (BaseFormater.readInteger(item, "id") == subAreaID) {
                    return position;
                }
                position++;
            }
        }
        return 0;
    }
    /**
     * Replaces the adapter, selects the row that matches cityID, and starts the area load for that
     * row's id.
     */
    private void fillCityList(List<HashMap<String, Object>> dataList, int cityID, int areaID, int subareaID) {
        mCityList = dataList;
        mCityAdapter = new SimpleTextAdapter(getContext(), dataList);
        mCityListView.setAdapter(mCityAdapter);
        mCityAdapter.notifyDataSetChanged();
        int pos = getCityPositionFromID(dataList, cityID);
        // areaID and subareaID are passed on so the later stages can select the requested rows
        // too.
        initAreaList(BaseFormater.readInteger(mCityList.get(pos), "id"), areaID, subareaID);
        displayCityName(pos);
    }
    /**
     * The tag set here is the city ID that the add handler sends, while the text shows the
     * "name_en" value.
     */
    private void displayCityName(int position) {
        HashMap<String, Object> city = mCityList.get(position);
        mCityName.setText(BaseFormater.readString(city, "name_en"));
        mCityName.setTag(BaseFormater.readInteger(city, "id"));
    }





    private void displayAreaList() {
        mOpenedList = mAreaListView;
        mAreaListView.setVisibility(VISIBLE);
        mAreaListView.bringToFront();
    }
    /**
     * cityID is used only to build the URL, so unlike areaID and subareaID it does not need to be
     * final for capture by the callback.
     */
    private void initAreaList(int cityID, final int areaID, final int subareaID) {
        mLoadingDialog.displayLoading();
        String areaURL = MainApp.mAppConstants.areasURL(cityID);
        FeedLoaderManager.getInstance().loadJSONFeed(areaURL, false, new FeedLoaderManager.FeedLoaderListener() {
            @Override
            public void feedLoaded(String feedURL, List<HashMap<String, Object>> dataList) {
            }

            @Override
            public void feedLoadError(String feedURL, int errorCode, String error) {
                mLoadingDialog.dismissDialog();
                mErrorMessage.displayMessage(getResources().getString(R.string.connectionErrorString), getResources().getString(android.R.string.ok), null, false, null);
            }

            @Override
            public void JSONFeedLoaded(String feedURL, final HashMap<String, Object> jsonData) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismissDialog();
                        fillAreaList((List<HashMap<String, Object>>)jsonData.get("items"), areaID, subareaID);
                    }
                });
            }
        });
    }
    /**
     * The first area is used when areaID is not found. A city with no areas yet leaves the area
     * and the sub-area empty.
     */
    private void fillAreaList(List<HashMap<String, Object>> dataList, int areaID, int subareaID) {
        mAreaList = dataList;
        mAreaAdapter = new SimpleTextAdapter(getContext(), dataList);
        mAreaListView.setAdapter(mAreaAdapter);
        mAreaAdapter.notifyDataSetChanged();
        // On an empty list the loop finds nothing and pos is 0; the branch below never uses it in
        // that case.
        int pos = getAreaPositionFromID(mAreaList, areaID);
        if (mAreaList.isEmpty()) {
            mAreaName.setText("");
            mAreaName.setTag(0);
            // The empty area list doubles as an empty sub-area list, so displaySubAreaName takes
            // its empty branch without any network call.
            fillSubAreaList(mAreaList, 0);
        } else {
            // The sub-area load starts before the area name is shown; both use the same pos.
            initSubAreaList(BaseFormater.readInteger(mAreaList.get(pos), "id"), subareaID);
            displayAreaName(pos);
        }
    }
    /**
     * Sets the area ID tag that the add handler reads, along with the "name_en" text.
     */
    private void displayAreaName(int position) {
        HashMap<String, Object> area = mAreaList.get(position);
        mAreaName.setText(BaseFormater.readString(area, "name_en"));
        mAreaName.setTag(BaseFormater.readInteger(area, "id"));
    }






    private void displaySubAreaList() {
        mOpenedList = mSubAreaListView;
        mSubAreaListView.setVisibility(VISIBLE);
        mSubAreaListView.bringToFront();
    }
    /**
     * The last stage of the chain; subareaID selects the starting row once the feed returns.
     */
    private void initSubAreaList(int areaID, final int subareaID) {
        mLoadingDialog.displayLoading();
        String areaURL = MainApp.mAppConstants.subAreasURL(areaID);
        FeedLoaderManager.getInstance().loadJSONFeed(areaURL, false, new FeedLoaderManager.FeedLoaderListener() {
            @Override
            public void feedLoaded(String feedURL, List<HashMap<String, Object>> dataList) {
            }

            @Override
            public void feedLoadError(String feedURL, int errorCode, String error) {
                mLoadingDialog.dismissDialog();
                mErrorMessage.displayMessage(getResources().getString(R.string.connectionErrorString), getResources().getString(android.R.string.ok), null, false, null);
            }

            @Override
            public void JSONFeedLoaded(String feedURL, final HashMap<String, Object> jsonData) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismissDialog();
                        // The "items" entry is cast to a list of rows, in the same way as the city
                        // and area feeds.
                        fillSubAreaList((List<HashMap<String, Object>>)jsonData.get("items"), subareaID);
                    }
                });
            }
        });
    }
    /**
     * An empty feed empties the sub-area; see displaySubAreaName.
     */
    private void fillSubAreaList(List<HashMap<String, Object>> dataList, int subareaID) {
        mSubAreaList = dataList;
        mSubAreaAdapter = new SimpleTextAdapter(getContext(), dataList);
        mSubAreaListView.setAdapter(mSubAreaAdapter);
        mSubAreaAdapter.notifyDataSetChanged();
        // An unmatched or zero subareaID falls back to position 0, the first sub-area.
        displaySubAreaName(getSubAreaPositionFromID(mSubAreaList, subareaID));
    }
    private void displaySubAreaName(int position) {
        // With no sub-areas, the name and ID are emptied, so none of the previous area's stays.
        if (mSubAreaList.size() > 0) {
            HashMap<String, Object> subArea = mSubAreaList.get(position);
            mSubAreaName.setText(BaseFormater.readString(subArea, "name_en"));
            mSubAreaName.setTag(BaseFormater.readInteger(subArea, "id"));
        } else {
            mSubAreaName.setText("");
            mSubAreaName.setTag(0);
        }

    }









    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are used because isPointInsideView compares them with
        // getLocationOnScreen.
        float x = ev.getRawX();
        float y = ev.getRawY();

        if (mOpenedList == null) {
            return super.onInterceptTouchEvent(ev);
        } else {
            if (isPointInsideView(x, y, mOpenedList)) {
                return super.onInterceptTouchEvent(ev);
            } else {
                // Returning true keeps this touch from reaching the child under it. So a tap on
                // another field while a list is open only closes the list.
                mOpenedList.setVisibility(View.GONE);
                mOpenedList = null;
                return true;
            }
        }
    }


    /**
     * Both bounds are strict, so the edges count as outside. For example, a 50x40 view at screen
     * (100, 200) contains points with x from 101 to 149 and y from 201 to 239.
     */
    public static boolean isPointInsideView(float x, float y, View view){
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        // point is inside view bounds
        if ((x > viewX && x < (viewX + view.getWidth())) &&
                (y > viewY && y < (viewY + view.getHeight()))) {
            return true;
        } else {
            return false;
        }
    }


}
