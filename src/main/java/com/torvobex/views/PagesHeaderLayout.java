/*
 * Header bar inflated from a layout, with setters for search text, location, username, cart count
 * and title. Taps on menu, cart, location, username and search are forwarded to a single
 * onPageHeaderListener. The search icon only toggles the search panel. Submitting from the
 * do-search button or the keyboard hides the keyboard and reports text of at least two characters.
 * All click wiring, including the cart-count lookup, runs only outside the layout editor.
 */
package com.torvobex.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvobex.R;

public class PagesHeaderLayout extends LinearLayout
{
    /**
     * Looked up in handleViewClicks rather than initLayout, so it is assigned only outside edit
     * mode.
     */
    private TextView    mCartTextView;
    private TextView    mLocationLabel;
    private TextView    mUsernameLabel;
    private TextView    mHeaderText;
    private onPageHeaderListener mListener;
    private EditText      mSearchEditText;
    private ViewGroup     mSearchLayout;
    private ImageView mSearchButton;
    private ImageView mDoSearchButton;
    private ImageView mLocationButton;

    public PagesHeaderLayout(Context context)
      {
        super(context);
        initLayout(context);
      }

    public PagesHeaderLayout(Context context, AttributeSet attrs)
      {
        super(context, attrs);
        initLayout(context);
      }

    public PagesHeaderLayout(Context context, AttributeSet attrs, int defStyle)
      {
        super(context, attrs, defStyle);
        initLayout(context);
      }

    private void initLayout(Context context)
      {
        ViewGroup view = (ViewGroup)inflate(context, R.layout.pages_header_layout, null);
        // A view inflated without a root normally has no layout params, so the MATCH_PARENT
        // fallback is what is usually used.
        LayoutParams params = (LayoutParams)view.getLayoutParams();
        if ( params == null )
          {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
          }
        addView(view, params);

        mSearchLayout      = (ViewGroup)view.findViewById(R.id.searchLayout);
        mSearchEditText    = (EditText   )view.findViewById(R.id.searchBox);
        mSearchButton      = (ImageView  )view.findViewById(R.id.searchImageView);
        mDoSearchButton    = (ImageView  )view.findViewById(R.id.doSearchImageView);
        mHeaderText      = (TextView   )view.findViewById(R.id.headerText);
        mLocationLabel   = (TextView)view.findViewById(R.id.locationLabel);
        mUsernameLabel   = (TextView)view.findViewById(R.id.usernameLabel);
        mLocationButton    = (ImageView  )view.findViewById(R.id.locationImageView);
        if ( !this.isInEditMode() )
          {
            handleViewClicks(view);
          }
      }
    
    public void addListener(onPageHeaderListener listener)
      {
        mListener = listener;
      }

    public void setSearchString(String searchString)
      {
        mSearchEditText.setText(searchString);
      }
    
    public void setLocationLabel(String locationLabel)
      {
        mLocationLabel.setText(locationLabel);
      }
    
    public void setUsernameLabel(String username)
      {
        mUsernameLabel.setText(username);
      }
    
    /**
     * Zero hides the badge with INVISIBLE, keeping its space, but the text is still set. For
     * example, 3 shows "3".
     */
    public void setCartItems(int items)
      {
        if ( items == 0 )
          {
            mCartTextView.setVisibility(View.INVISIBLE);
          }
        else
          {
            mCartTextView.setVisibility(View.VISIBLE);
          }
        mCartTextView.setText(""+items);
      }

    private void handleViewClicks(ViewGroup view)
      {
        mCartTextView = (TextView)view.findViewById(R.id.cartItemTextView);
        view.findViewById(R.id.menuImageView).setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
              {
                if ( mListener != null )
                  {
                    mListener.menuIconClicked();
                  }
              }
          });
        
        // The cart image and the count badge below both report cartIconClicked.
        view.findViewById(R.id.cartImageView).setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
              {
                if ( mListener != null )
                  {
                    mListener.cartIconClicked();
                  }
              }
          });
        
        view.findViewById(R.id.cartItemTextView).setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
              {
                if ( mListener != null )
                  {
                    mListener.cartIconClicked();
                  }
              }
          });

        mDoSearchButton.setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
              {
                notifySearchListener();
              }
          });
        
        // Toggling the panel changes visibility only; it does not focus the box or open the
        // keyboard.
        mSearchButton.setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
              {
                if ( mSearchLayout.getVisibility() == View.VISIBLE )
                  {
                    mSearchLayout.setVisibility(View.GONE);
                  }
                else
                  {
                    mSearchLayout.setVisibility(View.VISIBLE);
                  }
              }
          });
        
        // Relabels the keyboard's action key; its action id stays IME_ACTION_DONE, which the
        // editor listener accepts.
        mSearchEditText.setImeActionLabel(getResources().getString(R.string.searchString), EditorInfo.IME_ACTION_DONE);
        // With no key event (a soft-keyboard action), NEXT or DONE submits. With a key event and
        // IME_NULL, only ACTION_DOWN submits, but the up event is also consumed, so one press
        // searches once.
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
          {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
              {
                boolean handled = false;
                if ( event == null )
                  {
                    if ( actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE )
                      {
                        notifySearchListener();
                        handled = true;
                      }
                  }
                else
                  {
                    if ( actionId == EditorInfo.IME_NULL )
                      {
                        if ( event.getAction() == KeyEvent.ACTION_DOWN )
                          {
                            notifySearchListener();
                          }
                        handled = true;
                      }
                  }
                return handled;
              }
          });
        
        mLocationButton.setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
              {
                if ( mListener != null )
                  {
                    mListener.locationIconClicked();
                  }
              }
          });
        
        mLocationLabel.setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
              {
                if ( mListener != null )
                  {
                    mListener.locationTextClicked();
                  }
              }
          });
        
        mUsernameLabel.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v)
            {
              if ( mListener != null )
                {
                  mListener.usernameClicked();
                }
            }
        });
      }
    
    /**
     * Without a listener nothing happens. Otherwise the keyboard is hidden even when the text is
     * too short to report: "a" is dropped, "ab" is sent.
     */
    private void notifySearchListener()
      {
        if ( mListener != null )
          {
            // The cast requires this view's context to be an Activity.
            hideSoftKeyboard((Activity)getContext());
            String text = mSearchEditText.getText().toString();
            if ( text != null && text.length() > 1 )
              {
                mListener.searchTextClicked(text);
              }
          }
      }
    
    /**
     * Hides the soft keyboard
     */
    public static void hideSoftKeyboard(Activity activity)
      {
        // The keyboard is hidden through the focused view's window token, so nothing happens when
        // no view has focus.
        if ( activity.getCurrentFocus() != null )
          {
            InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
          }
      }

    /**
     * Shows the soft keyboard
     */
    public void showSoftKeyboard(View view)
      {
        InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Focus is requested first because the input method attaches to the focused view.
        view.requestFocus();
        inputMethodManager.showSoftInput(view, 0);
      }
    
    public void setHeaderText(String headerText)
      {
        mHeaderText.setText(headerText);
      }
    
    /**
     * The host sets one implementation via addListener; a later call replaces it.
     */
    public interface onPageHeaderListener
      {
        public void menuIconClicked();
        
        public void cartIconClicked();
        
        public void locationIconClicked();
        
        public void locationTextClicked();

        public void usernameClicked();

        public void searchTextClicked(String searchText);
      }
}
