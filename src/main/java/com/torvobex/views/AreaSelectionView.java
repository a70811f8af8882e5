/*
 * Lets the user pick a city and then one of its areas from two drop-down lists shown over a layout
 * inflated from area_selection_view. Loading runs as a chain. The cities feed fills the city list,
 * then the id of the matching or first city drives a second request for that city's areas. Each
 * result is posted to the UI thread before the list's adapter is replaced. mCityID and mAreaID
 * hold the current choice, and getSelectedCity and getSelectedArea resolve them against the loaded
 * lists, while mOpenedList tracks the list on show so that a touch outside it closes it.
 */
package com.torvobex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.adapters.SimpleTextAdapter;
import com.torvobex.data.AreaFormater;
import com.torvobex.data.BaseFormater;
import com.torvobex.dialogs.LoadingDialog;
import com.torvobex.managers.FeedLoaderManager;

import java.util.HashMap;
import java.util.List;

public class AreaSelectionView extends RelativeLayout {

	private TextView 						mCityName;
	private ImageView 					mCityArrowDown;
	private ListView 						mCityListView;
	private SimpleTextAdapter 	mCityAdapter;
	/**
	 * Used by the first load in init until setLocationInfo supplies another id; the area id 0
	 * makes the area lookup fall back to the first area.
	 */
	private int									mCityID = 2;
	private int									mAreaID = 0;
	private List<HashMap<String, Object>> mCityList;
	
	private TextView 						mAreaName;
	private ImageView 					mAreaArrowDown;
	private ListView 						mAreaListView;
	private SimpleTextAdapter 	mAreaAdapter;
	private List<HashMap<String, Object>> mAreaList;
	/**
	 * The drop-down list currently visible, or null; displayCityList and displayAreaList set it,
	 * and closeOpenedList or a touch outside the list clears it.
	 */
	private ListView						mOpenedList;
	
	private LoadingDialog				mLoadingDialog;
	
	
	public AreaSelectionView(Context context) {
		super(context);
		init(context);
	}

	public AreaSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AreaSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@Override
	public void setVisibility(int visibility) {
	    super.setVisibility(visibility);
	}
	
	/**
	 * Both feeds reload, and the labels change only when the posted results arrive, so until then
	 * the getSelected methods resolve the new ids against the previous lists.
	 */
	public void setLocationInfo(int cityID, int areaID){
		mCityID = cityID;
		mAreaID = areaID;
		
		initCityList(mCityID, mAreaID, -1);
	}

	
	/**
	 * Returns null while no area list has loaded, or the city has no areas. An unknown or
	 * non-positive mAreaID yields the first area, because the position lookup falls back to 0.
	 */
	public HashMap<String, Object> getSelectedArea(){
		HashMap<String, Object> area = null;
		
		int areaPos = getAreaPositionFromID(mAreaList, mAreaID);
	
		if( areaPos != -1 && mAreaList != null && !mAreaList.isEmpty())
			area = mAreaList.get(areaPos);
		
		return area;
	}
	
	/**
	 * Returns null only before the cities feed has loaded, because the position lookup returns 0
	 * rather than -1 for an unknown id, which picks the first city.
	 */
	public HashMap<String, Object> getSelectedCity(){
		HashMap<String, Object> city = null;
		
		int cityPos = getCityPositionFromID(mCityList, mCityID);
	
		if( cityPos != -1 && mCityList != null )
			city = mCityList.get(cityPos);
		
		return city;
	}
	
	
//	Private Methods
	private void init(Context context){
		mLoadingDialog = new LoadingDialog(context);

		// Inflated with no parent, then added with explicit MATCH_PARENT params so it fills this
		// layout.
		View view = inflate (context, R.layout.area_selection_view, null);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mCityName = (TextView) view.findViewById(R.id.cityName);
		mCityArrowDown = (ImageView) view.findViewById(R.id.cityArrowDown);
		mCityListView  = (ListView) view.findViewById(R.id.cityList);

		mAreaName = (TextView) view.findViewById(R.id.areaName);
		mAreaArrowDown = (ImageView) view.findViewById(R.id.areaArrowDown);
		mAreaListView = (ListView) view.findViewById(R.id.areaList);

		addView(view, params);

		// In the layout editor no feed is requested and no listener is set, so only the static
		// layout renders.
		if(!isInEditMode()){
			initCityList(mCityID, mAreaID, -1);
			handleClicks();
			handleListSelect();
		}
	}

	private void handleClicks(){
		mCityName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				displayCityList();
			}
		});

		mCityArrowDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				displayCityList();
			}
		});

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
	}	
	
	private void handleListSelect(){
		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a city reloads its areas with area id 0, so the new city's first area is
				// shown; mAreaID keeps its previous value until an area is tapped.
				HashMap<String, Object> city = mCityList.get(position);
				initAreaList(BaseFormater.readInteger(city, "id"), 0, 0);
				displayCityName(position);
				closeOpenedList();
				mCityID = BaseFormater.readInteger(city, "id");
			}
		});

		mAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final HashMap<String, Object> area = mAreaList.get(position);
				displayAreaName(position);
				closeOpenedList();
				// mAreaID changes only on a tap here; loading a list alone leaves it as it was.
				mAreaID = AreaFormater.id(area);
			}
		});
		
	}

	private void closeOpenedList(){
		if (mOpenedList != null ){
			mOpenedList.setVisibility(GONE);
			mOpenedList = null;
		}		
	}
	
	// City Related Functionality
	// --------------------------
	private void displayCityList(){
		// Recorded first so onInterceptTouchEvent can close this list on an outside touch;
		// bringToFront draws it above the sibling views.
		mOpenedList = mCityListView;
		mCityListView.setVisibility(VISIBLE);
		mCityListView.bringToFront();
	}
	
	/**
	 * subareaID is passed unchanged down to fillAreaList. The dialog is dismissed on success and
	 * on error, and on error the lists keep their previous contents.
	 */
	private void initCityList(final int cityID, final int areaID, final int subareaID) {
		mLoadingDialog.displayLoading();
		FeedLoaderManager.getInstance().loadJSONFeed(MainApp.mAppConstants.citiesURL(), 
				false, new FeedLoaderManager.FeedLoaderListener() {

			@Override
			public void feedLoaded(String feedURL, List<HashMap<String, Object>> dataList) {

			}

			@Override
			public void feedLoadError(String feedURL, int errorCode, String error) {
				mLoadingDialog.dismissDialog();
			}

			@Override
			public void JSONFeedLoaded(String feedURL, final HashMap<String, Object> jsonData) {
				// The list update is posted so it runs on the UI thread, where view changes must
				// happen.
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
	 * A linear search for the first map whose "id" equals cityID, returning 0 rather than -1 when
	 * cityID is not positive, the list is null or nothing matches. For ids [4, 2, 9], cityID 2
	 * gives 1 and cityID 5 gives 0.
	 */
	private int getCityPositionFromID(List<HashMap<String, Object>> dataList, int cityID){
		int position=0;
		
		if( cityID > 0 && dataList != null ){
			for( HashMap<String,Object> map : dataList ){
				if( BaseFormater.readInteger(map, "id") == cityID)
					return position;
				
				position++;
			}
		}
		
		return 0;
	}
	
	/**
	 * This search matches the city lookup, so area id 0, as passed after a city tap, always gives
	 * position 0.
	 */
	private int getAreaPositionFromID(List<HashMap<String, Object>> dataList, int areaID){
		int position=0;
		
		if( areaID > 0 && dataList != null ){
			for( HashMap<String,Object> map : dataList ){
				if( BaseFormater.readInteger(map, "id") == areaID)
					return position;
				
				position++;
			}
		}
		
		return 0;
	}

	/**
	 * Replaces the adapter outright and then chains the area load for the matched city, so every
	 * city load is followed by an area request.
	 */
	private void fillCityList(List<HashMap<String, Object>> dataList, int cityID, int areaID, int subareaID){
		mCityList = dataList;
		mCityAdapter = new SimpleTextAdapter(getContext(), dataList);
		mCityListView.setAdapter( mCityAdapter );
		mCityAdapter.notifyDataSetChanged();

		int pos = getCityPositionFromID(dataList, cityID);
		initAreaList(BaseFormater.readInteger(mCityList.get(pos), "id"), areaID, subareaID);
		displayCityName(pos);
	}

	private void displayCityName(int position){
		HashMap<String, Object> city = mCityList.get(position);
		mCityName.setText(BaseFormater.readString(city, "name_en"));
		mCityName.setTag(BaseFormater.readInteger(city, "id"));
	}

	
	// -----------
	// Area Logic
	// -----------
	private void displayAreaList(){
		mOpenedList = mAreaListView;
		mAreaListView.setVisibility(VISIBLE);
		mAreaListView.bringToFront();
	}
	
	/**
	 * Each call starts its own request; if calls overlap, whichever result is posted last fills
	 * the area list.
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

	private void fillAreaList(List<HashMap<String, Object>> dataList, int areaID, int subareaID) {
		mAreaList = dataList;
		mAreaAdapter = new SimpleTextAdapter(getContext(), dataList);
		mAreaListView.setAdapter( mAreaAdapter );
		mAreaAdapter.notifyDataSetChanged();

		// The empty check below guards the get, since the lookup returns 0 even for an empty list.
		int pos = getAreaPositionFromID(mAreaList, areaID);
		// A city with no areas yet shows no area.
		if (mAreaList.isEmpty()) {
			mAreaName.setText("");
		} else {
			final HashMap<String, Object> map = mAreaList.get( pos );
			
			displayAreaName(pos); 
		}
	}

	private void displayAreaName(int position){
		HashMap<String, Object> area = mAreaList.get( position );
		mAreaName.setText(BaseFormater.readString(area, "name_en"));
		mAreaName.setTag(BaseFormater.readInteger(area, "id"));
	}
	
	/**
	 * While a list is open, a touch outside it hides the list and returns true, so the touch goes
	 * to this view instead of the children. Touches inside the list, or made while no list is
	 * open, pass through as usual.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean ret = false;
		
		float x = event.getRawX();
		float y = event.getRawY();
		if (mOpenedList == null)
			ret = super.onInterceptTouchEvent(event);
		else if (isPointInsideView(x, y, mOpenedList))
			ret = super.onInterceptTouchEvent(event);
		else {
			mOpenedList.setVisibility(GONE);
			mOpenedList = null;
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Compares raw screen coordinates with the view's on-screen origin, and edges count as
	 * outside. For a view at (100, 200) that is 50 wide and 40 high, x 100 is outside and x 101 is
	 * inside.
	 */
	public static boolean isPointInsideView(float x, float y, View view) {
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];

		// point is inside view bounds
		return ((x > viewX && x < (viewX + view.getWidth())) &&
				(y > viewY && y < (viewY + view.getHeight())));
	}
	
	
}
