/*
 * Main screen that hosts MainFragment in a single container and routes menu actions. Settings
 * replaces the content and goes on the back stack, about and translation feedback open as dialog
 * fragments, and help opens a web page. The back key, up navigation and the action-bar arrow all
 * go through goBack() to the base class's back handling. The activity registers on the event bus
 * in onCreate, unregisters in onDestroy, and opens a help page on the neutral button of the "pro"
 * promo. Debug builds get extra menu entries through ProHelper.
 */
package com.oblalix.notifications.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.oblalix.fragments.FragmentTransactions;
import com.oblalix.notifications.R;
import com.oblalix.notifications.utils.ProHelper;
import com.oblalix.notifications.utils.UiUtils;

import common.library.base.BaseActivity;
import common.library.debug.DebugUtils;
import app.feedback.TranslateFeedbackDialog;
import app.notes.PromoEvent;
import app.shared.TaggedBundle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivityMain extends BaseActivity
{
	/**
	 * Calls the base class's onBackPressed directly, so the override below cannot call back into
	 * itself.
	 */
	private void goBack()
	{
		super.onBackPressed();
	}

	/**
	 * Walks down the ContextWrapper chain, for example from a themed wrapper to its base, until it
	 * reaches this activity. Returns null if the chain ends first; a null context also gives null,
	 * because instanceof is false for null.
	 */
	public static ActivityMain findActivity(Context context)
	{
		while (context instanceof ContextWrapper)
		{
			if (context instanceof ActivityMain)
			{
				return (ActivityMain) context;
			}

			context = ((ContextWrapper) context).getBaseContext();
		}

		return null;
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		goBack();
		return true;
	}

	public void showFeedback()
	{
		final FragmentTransactions.Transaction ft = FragmentTransactions.beginTransaction(this);
		ft.add(new TranslateFeedbackDialog(), "_frag_feedback");
		ft.commit();
	}

	public void updateToolbar(final boolean showingRoot, final CharSequence title)
	{
		final ActionBar ab = getSupportActionBar();

		if (ab != null)
		{
			// The up arrow shows only on single-pane layouts while a child screen is displayed; on
			// two-pane layouts it stays hidden.
			ab.setDisplayHomeAsUpEnabled(!showingRoot && getResources().getBoolean(R.bool.single_pane));
			ab.setTitle(title);
		}

		// Makes onCreateOptionsMenu run again for the newly shown screen.
		invalidateOptionsMenu();
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event)
	{
		// Back is handled on key-up and consumed, so the base class does not also act on the same
		// key press.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
			return true;
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onBackPressed()
	{
		goBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);

		// With readAgain set to true, the XML defaults are applied on every start, but only keys
		// that have no stored value get filled in.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
		DebugUtils.log(DebugUtils.LOG_TAG, "New ActivityMain: " + (savedInstanceState != null));

		if (ProHelper.isDebugBuild())
		{
			ProHelper.init(this);
		}

		setContentView(R.layout.activity_main);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// After a configuration change the fragment manager restores MainFragment itself, so
		// adding it again would stack a second copy.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_container_main) == null)
		{
			final MainFragment mainFragment = new MainFragment();
			final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.fragment_container_main, mainFragment, "_frag_main");
			ft.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		if (ProHelper.isDebugBuild())
		{
			ProHelper.addDebugMenu(menu, this);
		}

		return true;
	}

	@Override
	protected void onDestroy()
	{
		// Any exception from unregistering is ignored so that super.onDestroy still runs.
		try
		{
			EventBus.getDefault().unregister(this);
		}
		catch (final Exception ignored)
		{
		}

		super.onDestroy();
	}

	@Override
	public boolean onNavigateUp()
	{
		goBack();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Handle presses on the action bar items
		if (ProHelper.isDebugBuild() && ProHelper.onDebugMenuItemSelected(item, this))
		{
			// Debug items are checked first, and only in debug builds; ProHelper returns true when
			// it handled the item.
			return true;
		}
		else
		{
			final int id = item.getItemId();

			if (id == R.id.action_settings)
			{
				final SettingsFragment settingsFragment = new SettingsFragment();
				final FragmentTransactions.Transaction ft = FragmentTransactions.beginTransaction(this);
				ft.replace(R.id.fragment_container_main, settingsFragment, "_frag_settings");
				// Put on the back stack so that back returns to the main fragment.
				ft.addToBackStack("_frag_settings");
				ft.commit();
				return true;
			}
			else if (id == R.id.item_key)
			{
				UiUtils.openUrl(this, "https://www.developer.example/apps/naco/help");
				return true;
			}
			else if (id == R.id.about)
			{
				final FragmentTransactions.Transaction ft = FragmentTransactions.beginTransaction(this);
				ft.add(new AboutDialog(), "_frag_about");
				ft.commit();
				return true;
			}
			else if (id == R.id.menu_translate)
			{
				showFeedback();
				return true;
			}

			return super.onOptionsItemSelected(item);
		}
	}

	@Subscribe
	public void onPopupDone(final TaggedBundle tb)
	{
	}

	/**
	 * Only the neutral button is handled here; App handles the negative and positive buttons of
	 * the same event.
	 */
	@Subscribe
	public void onPromoClicked(final PromoEvent event)
	{
		if (event.key.equals("pro"))
		{
			switch (event.code)
			{
				case DialogInterface.BUTTON_NEUTRAL:
					UiUtils.openUrl(this, "https://www.developer.example/apps/naco/help/pro");
					break;
			}
		}
	}
}
