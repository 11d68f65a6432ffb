/*
 * Shows a business's name as a heading, with a back button and four image buttons that each swap
 * the middle frame to another screen. onCreateView copies the BusId and Name arguments into static
 * fields and then wires the listeners. Each forward listener follows the same sequence: set
 * MainActivity.business_fragment_count to 1, mark the target fragment active, record its MenuID on
 * the activity, replace frameLayoutMiddle in one transaction, push that MenuID onto DataManager's
 * menu stack, and commit. The target screens are the shared instances held by DataManager, not new
 * fragments. hide and show act on every child of the container passed to onCreateView.
 */
package com.obbelia.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obbelia.R;
import com.obbelia.data.DataManager;
import com.obbelia.general.Constants;
import com.obbelia.general.Logger;

public class BusinessCategoriesFragment extends Fragment
{

	/**
	 * Kept from onCreateView so hide and show can reach it; until then it is null and both methods
	 * do nothing.
	 */
	private ViewGroup mContainer;
	private View mParent;

	// TAG
	private String mName = "BusinessCategoriesFragment";

	public Constants.MenuType mMenuType = Constants.MenuType.SUB;
	public Constants.MenuID mMenuID = Constants.MenuID.BUSINESS_CATEGORIES_SUMMARY;

	// Is this screen visible and in focus?
	private boolean mFragmentActive = false;

	/**
	 * Static, so every instance shares these values; when getArguments returns null they keep
	 * whatever an earlier onCreateView stored.
	 */
	public static String busid_str = "";
	/**
	 * Kept after onCreateView so the analytics listener can pass the same bundle on.
	 */
	Bundle arguments ;
	public static String name_str = "";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{


		mContainer = container;

		arguments = getArguments();

		if(arguments != null){

			busid_str = arguments.getString("BusId");
			name_str = arguments.getString("Name");

			Log.e("view_earn", "Earn feedback   >>>  Earnfeedback   " +busid_str+"  "+ arguments.getString("LocId"));

		}else {

			Log.e("view_earn", "dfdf Null   ");
		}



		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		mParent = inflater.inflate(R.layout.fragment_view_business_categories,
				container, false);


		TextView businessHeading=(TextView)mParent.findViewById(R.id.businessHeading);
		// May show the empty default or a name left by an earlier instance if no arguments
		// arrived.
		businessHeading.setText(name_str);


		final Button back_fragment_btn = (Button)mParent.findViewById(R.id.back_fragment_btn);
		back_fragment_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				((MainActivity) getActivity()).back_btn_click();


			}
		});


		ImageButton ib = (ImageButton) mParent.findViewById(R.id.imageButtonEarningHistory);
		ib.setOnClickListener(new ImageButton.OnClickListener()

		{
			public void onClick(View v)
			{
				// Every forward listener sets this shared counter to 1 before it navigates.
				MainActivity.business_fragment_count = 1;
				DataManager.getInstance().getViewEarningFragment().fragmentActive(true);
				((MainActivity) getActivity()).setFragmentID(Constants.MenuID.VIEW_EARNING_FRAGMENT);

				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// Removes the shared instance only while it is visible, inside the same
				// transaction as the replace below.
				BusinessCategoriesFragment ernf = DataManager.getInstance().getmBusinessCategoriesFragment();
				if (ernf != null)
				{
					if (ernf.isVisible())
					{
						Log.e("camera", "mMenuID mMenuID >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>  ");

						ft.remove(ernf);
					}
				}

				// The MenuID string is the tag, so the fragment can later be looked up by that
				// same name.
				ft.replace(R.id.frameLayoutMiddle, DataManager.getInstance().getViewEarningFragment(), Constants.MenuID.VIEW_EARNING_FRAGMENT
						.toString());

				// Pushed before commit; the transaction is only scheduled by commit, so the stack
				// entry exists before the new screen appears.
				DataManager.getInstance().pushToMenuStack(Constants.MenuID.VIEW_EARNING_FRAGMENT);
				ft.commit();


			}
		});

		ImageButton redemptionHistoryButton = (ImageButton) mParent.findViewById(R.id.imageButtonRedemptionHistory);
		redemptionHistoryButton.setOnClickListener(new ImageButton.OnClickListener()
		{
			public void onClick(View v)
			{
				MainActivity.business_fragment_count = 1;
				// A 10 ms haptic tick; the redemption, analytics and settings listeners vibrate,
				// but the earning-history one does not.
				Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(10);
				DataManager.getInstance().getViewRedemptionHistoryFragment().fragmentActive(true);
				((MainActivity) getActivity()).setFragmentID(Constants.MenuID.VIEWR_REDEMPTION_HISTORY);

				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				BusinessCategoriesFragment ernf = DataManager.getInstance().getmBusinessCategoriesFragment();
				if (ernf != null)
				{
					if (ernf.isVisible())
					{
						Log.e("camera", "mMenuID mMenuID >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>  ");
						ft.remove(ernf);
					}
				}

				ft.replace(R.id.frameLayoutMiddle, DataManager.getInstance().getViewRedemptionHistoryFragment(), Constants.MenuID.VIEWR_REDEMPTION_HISTORY
						.toString());
				DataManager.getInstance().pushToMenuStack(Constants.MenuID.VIEWR_REDEMPTION_HISTORY);
				ft.commit();

			}
		});
		ImageButton analyticsButton = (ImageButton) mParent.findViewById(R.id.imageButtonAnalytics);
		analyticsButton.setOnClickListener(new ImageButton.OnClickListener()
		{
			public void onClick(View v) {
				Log.e("TESt_Uv", "imageButtonAnalytics_click 1");
				MainActivity.business_fragment_count = 1;

				Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(10);
				DataManager.getInstance().getStatisticsSummaryFragment().fragmentActive(true);
				((MainActivity) getActivity()).setFragmentID(Constants.MenuID.STATISTICS_SUMMARY);

				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				BusinessCategoriesFragment ernf = DataManager.getInstance().getmBusinessCategoriesFragment();
				if (ernf != null)
				{
					if (ernf.isVisible())
					{
						Log.e("camera", "mMenuID mMenuID >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>  ");
						ft.remove(ernf);
					}
				}

				StatisticsSummaryFragment statisticsSummaryFragment=DataManager.getInstance().getStatisticsSummaryFragment();
				// Passes on this fragment's own arguments bundle unchanged, which holds BusId,
				// Name and LocId as read above; if getArguments returned null, null is set.
				statisticsSummaryFragment.setArguments(arguments);

				ft.replace(R.id.frameLayoutMiddle, statisticsSummaryFragment, Constants.MenuID.STATISTICS_SUMMARY
						.toString());
				// Also sets the event type on the search event fragment, although that fragment is
				// not the one shown.
				DataManager.getInstance().getSearchEventFragment().setEventType("Statistic Summary");
				DataManager.getInstance().pushToMenuStack(Constants.MenuID.STATISTICS_SUMMARY);
				ft.commit();
			}

		});


		ImageButton settingsButton = (ImageButton) mParent.findViewById(R.id.imageButtonSettings);
		settingsButton.setOnClickListener(new ImageButton.OnClickListener()
		{
			public void onClick(View v)
			{
				MainActivity.business_fragment_count = 1;
				Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(10);
				Bundle settinfbundle = new Bundle();
				// parseInt needs busid_str to hold a decimal integer; for example "42" is stored
				// as the int 42, so the settings screen receives BusId as an int rather than as a
				// string.
				settinfbundle.putInt("BusId", Integer.parseInt(busid_str));
				DataManager.getInstance().getSettingsFragment().fragmentActive(true);
				((MainActivity) getActivity()).setFragmentID(Constants.MenuID.SETTINGSFragment);

				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// Here the visibility check and the removal apply to the settings fragment itself,
				// not to this fragment.
				SettingsFragment ernf = DataManager.getInstance().getSettingsFragment();
				if (ernf != null)
				{
					if (ernf.isVisible())
					{
						Log.e("camera", "mMenuID mMenuID >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>  ");
						ft.remove(ernf);
					}
				}

				SettingsFragment	settingsFragment=DataManager.getInstance().getSettingsFragment();
				// The shared settings instance gets a fresh bundle on each click, so it replaces
				// any earlier one.
				settingsFragment.setArguments(settinfbundle);

				ft.replace(R.id.frameLayoutMiddle, settingsFragment, Constants.MenuID.SETTINGSFragment
						.toString());

				DataManager.getInstance().pushToMenuStack(Constants.MenuID.SETTINGSFragment);
				ft.commit();

			}

		});

		return mParent;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Logger.verbose(mName, "onResume()");

		// Start Google analytics for this screen
		if (DataManager.getInstance().getAnalyticsState() == true)
		{
			// Sends mName as the screen name, and only when DataManager reports that analytics is
			// enabled.
			Logger.verbose(mName, "starting Google analytics for this screen");
			((MainActivity) getActivity()).sendView(mName);
		}
	}

	//  ********************************************* PUBLIC ***************************************

	// Set active status of fragment
	public void fragmentActive(boolean activeState)
	{
		// Logs the previous value on every call, but stores and logs the new value only when it
		// differs; nothing else in this class reads the flag.
		Logger.verbose(mName, "fragmentActive before - " + mFragmentActive);
		if (activeState != mFragmentActive)
		{
			mFragmentActive = activeState;
			Logger.verbose(mName, "fragmentActive after - " + mFragmentActive);
		}
	}

	//  ********************************************* SHOW/HIDE ***************************************

	public void hide()
	{
		// Hides every child of the container, including views of other fragments in it, not only
		// this fragment's view.
		if (mContainer != null)
		{
			for (int i = 0; i < mContainer.getChildCount(); i++)
			{
				mContainer.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Mirrors hide by setting each child VISIBLE, so it undoes a previous hide for the whole
	 * container.
	 */
	public void show()
	{
		if (mContainer != null)
		{
			for (int i = 0; i < mContainer.getChildCount(); i++)
			{
				mContainer.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}
	}
}
