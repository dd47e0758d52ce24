/*
 * Application subclass that keeps a static reference to itself so other classes can reach
 * resources, preferences and billing without being handed a Context. On creation it applies the
 * stored night-mode theme before the base class runs, listens for theme preference changes, and
 * shows or cancels the persistent notification. It then registers the "pro" promo and subscribes
 * itself to the event bus. Promo clicks arrive as PromoEvent posts: a negative click removes the
 * promo from the shared static list and posts NotesChanged, and a positive click starts the
 * remove-ads purchase.
 */
package com.oblalix.notifications.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.oblalix.notifications.R;
import com.oblalix.notifications.utils.ClipboardUtils;

import common.library.base.BaseApplication;
import common.library.base.EventLogger;
import common.library.debug.DebugUtils;
import common.library.extras.notes.NotesChanged;
import app.notes.PromoEvent;
import app.notes.PromoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class App extends BaseApplication
{
	/**
	 * Chosen once when the class loads, from DebugUtils.DEBUG, so the key cannot switch while the
	 * app runs.
	 */
	public static final String TRANSLATION_HELP_KEY = DebugUtils.DEBUG ? "debug_translation_help" : "translation_help";

	/**
	 * Set in the constructor, so it is non-null once the framework has built the Application; the
	 * static helpers below read it.
	 */
	private static App instance;
	/**
	 * Static and filled only in onCreate; findPromo reads it and onPromoClicked removes from it,
	 * neither with any locking.
	 */
	private static final List<PromoItem> promos = new ArrayList<>();

	/**
	 * Kept in a field because SharedPreferences holds its listeners weakly; a listener with no
	 * other reference could be collected and stop firing.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		@Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String s)
		{
			// Only the theme key reacts here; other settings changes are ignored. Calling equals
			// on the resource string keeps a null key from throwing.
			if (getString(R.string.settings_theme_key).equals(s))
			{
				applyTheme();
			}
		}
	};

	public App()
	{
		App.instance = this;
	}

	/**
	 * Maps the stored theme string to a night mode: "light" forces day and "dark" forces night.
	 * Any other value follows the system on Android 10 and above, or battery saver below it.
	 * Before API 18 the preference is not read and day mode is always used.
	 */
	private void applyTheme()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			final String themeValue = PreferenceManager.getDefaultSharedPreferences(this).getString(this.getString(R.string.settings_theme_key), this.getString(R.string.settings_theme_default));
			if ("light".equals(themeValue)) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
			else if ("dark".equals(themeValue)) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
			else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
		}
		else
		{
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}
	}

	public static App getInstance()
	{
		return instance;
	}

	public static Context getContext()
	{
		return instance;
	}

	/**
	 * Returns the first promo whose key matches and whose shouldShow() is true; if a matching item
	 * should not show, later items with the same key are still checked. Returns null when none
	 * qualify.
	 */
	public static PromoItem findPromo(final String key)
	{
		for (final PromoItem pi : promos)
		{
			if (pi.getKey().equals(key))
			{
				if (pi.shouldShow())
				{
					return pi;
				}
			}
		}
		return null;
	}

	/**
	 * Builds the path only; the directory is not created here.
	 */
	public static File getExportDir()
	{
		return new File(getInstance().getFilesDir(), "shared");
	}

	/**
	 * True when the billing purchase state for the remove-ads SKU equals 0.
	 */
	public static boolean isAdsRemoved()
	{
		return EventLogger.getBilling().getPurchaseState(getInstance().getString(R.string.sku_remove_ads)) == 0;
	}

	public static String getStringById(final int id)
	{
		return getInstance().getString(id);
	}

	@Override
	public void onCreate()
	{
		// Applied before super.onCreate so the night mode is already set for anything the base
		// class starts.
		applyTheme();
		super.onCreate();

		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceListener);

		DebugUtils.setDebug("1.0.2", false);
		ForegroundNotification.show();

		// Each onCreate adds one entry keyed "pro"; onPromoClicked removes every entry with that
		// key.
		promos.add(PromoItem.create("pro", R.string.promo_pro_title_1, getStringById(R.string.promo_pro_message_1), "promo_pro_apps", R.string.promo_pro_positive_1, R.string.promo_pro_neutral_1));

		// Called once now and again after each billing refresh through the listener below.
		ClipboardUtils.dismissAll();
		EventLogger.getBilling().addRefreshListener(new EventLogger.Refreshable()
		{
			@Override
			public void refresh()
			{
				ClipboardUtils.dismissAll();
			}
		});

		EventBus.getDefault().register(this);
	}

	@Subscribe
	public void onPromoClicked(final PromoEvent event)
	{
		if (event.key.equals("pro"))
		{
			switch (event.code)
			{
				case DialogInterface.BUTTON_NEGATIVE:
					// Iterator.remove is used because removing from the list inside a for-each
					// loop would throw ConcurrentModificationException.
					for (final Iterator<PromoItem> itr = promos.iterator(); itr.hasNext(); )
					{
						final PromoItem pi = itr.next();
						if (pi.getKey().equals("pro"))
						{
							itr.remove();
						}
					}

					// Lets other subscribers know that the list has changed.
					EventBus.getDefault().post(new NotesChanged());
					break;

				case DialogInterface.BUTTON_POSITIVE:
					EventLogger.getBilling().purchase(getStringById(R.string.sku_remove_ads));
					break;
			}
		}
	}
}
