/*
 * Reads an icon pack's appfilter mapping and serves replacement icons for installed apps.
 * loadIconPack fills two lookups from the pack's XML: a set of package names it covers, and a map
 * from package or activity class name to a drawable name. getIcon and getIconResourceId resolve an
 * app's launch activity, look up its class name first and its package second, and find that
 * drawable in the pack's Resources. getIcon falls back to the app's own icon. Lookups return pack
 * icons only after loadIconPack has run, and reset sends them back to the plain-icon path.
 */
package com.soldara.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Loads icon packs described by an appfilter.xml and resolves app icons from them.
 */
public class IconPackManager {

	private PackageManager packageManager;

	private String iconPackPackage;

	/**
	 * Packages with at least one appfilter entry; getIcon and getIconResourceId consult
	 * drawableNames only for packages listed here.
	 */
	private HashSet<String> supportedPackages = new HashSet<String>();

	/**
	 * Bare package names and activity class names share this one map, each keyed to a drawable
	 * resource name in the pack; a later item with the same key overwrites an earlier one.
	 */
	private HashMap<String, String> drawableNames = new HashMap<String, String>();

	private Resources iconPackResources;

	public IconPackManager(PackageManager pm) {
		packageManager = pm;
	}

	public void reset() {
		iconPackPackage = null;
		supportedPackages.clear();
		drawableNames.clear();
	}

	public boolean loadIconPack(String pkg) {
		iconPackPackage = pkg;
		supportedPackages.clear();
		drawableNames.clear();
		try {
			iconPackResources = packageManager.getResourcesForApplication(pkg);
			int appfilterid = iconPackResources.getIdentifier("appfilter",
					"xml", pkg);
			XmlPullParser parser = null;
			// An XML resource named appfilter takes priority; getIdentifier returns 0 when it is
			// absent, so the parser falls back to assets/appfilter.xml, and a missing asset throws
			// into the catch.
			if (appfilterid > 0) {
				parser = iconPackResources.getXml(appfilterid);
			} else {
				InputStream appfilterstream = iconPackResources.getAssets()
						.open("appfilter.xml");

				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				parser = factory.newPullParser();
				parser.setInput(appfilterstream, "utf-8");
			}
			if (parser != null) {
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if (parser.getName().equalsIgnoreCase("item")) {
							String componentName = parser.getAttributeValue(
									null, "component");
							String drawableName = parser.getAttributeValue(null,
									"drawable");
							if (componentName.startsWith("ComponentInfo{")
									&& componentName.endsWith("}")) {
								// Strips the wrapper, so
								// ComponentInfo{com.example/com.example.Main} becomes
								// com.example/com.example.Main; items not wrapped this way are
								// skipped.
								componentName = componentName.substring(
										"ComponentInfo{".length(),
										componentName.length() - "}".length());

								// Without a slash the whole string is a package and becomes one
								// key; with a slash, both the package and the class become keys,
								// so a lookup can match a specific activity or the app as a whole.
								if (!componentName.contains("/")) {
									drawableNames.put(componentName,
											drawableName);
									supportedPackages.add(componentName);
								} else {
									ComponentName cmp = ComponentName
											.unflattenFromString(componentName);
									if (cmp != null) {
										drawableNames.put(cmp.getPackageName(),
												drawableName);
										drawableNames.put(cmp.getClassName(),
												drawableName);
										supportedPackages.add(cmp
												.getPackageName());
									}
								}
							}
						}
					}
					eventType = parser.next();
				}
			}
		} catch (Exception e) {
			// Any exception, including one from an item with no component attribute, clears
			// everything parsed so far, so the method then returns false.
			reset();
		}

		return (supportedPackages.size() > 0 && drawableNames.size() > 0);
	}

	public Drawable getIcon(String packageName) {
		Drawable iconDrawable = null;
		if (iconPackPackage != null
				&& supportedPackages.contains(packageName)) {
			Intent launchIntentForPackage = packageManager
					.getLaunchIntentForPackage(packageName);
			if (launchIntentForPackage != null) {
				String className = launchIntentForPackage.getComponent()
						.getClassName();
				String drawableName = null;
				// The launch activity's class name wins over the package entry, so a pack that
				// maps several activities of one app picks the one the launcher starts.
				if (drawableNames.containsKey(className)) {
					drawableName = drawableNames.get(className);
				} else {
					drawableName = drawableNames.get(packageName);
				}
				int id = iconPackResources.getIdentifier(drawableName,
						"drawable", iconPackPackage);
				if (id > 0) {
					iconDrawable = iconPackResources.getDrawable(id);
				}
			}
		}
		// Reached when no pack is loaded, the package is unsupported, it has no launch intent, or
		// the pack lacks the drawable; stays null if the package is not installed.
		if (iconDrawable == null) {
			try {
				iconDrawable = packageManager.getApplicationIcon(packageName);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return iconDrawable;
	}

	public int getIconResourceId(String packageName) {
		if (iconPackPackage != null
				&& supportedPackages.contains(packageName)) {
			Intent launchIntentForPackage = packageManager
					.getLaunchIntentForPackage(packageName);
			if (launchIntentForPackage != null) {
				String className = launchIntentForPackage.getComponent()
						.getClassName();
				String drawableName = null;
				if (drawableNames.containsKey(className)) {
					drawableName = drawableNames.get(className);
				} else {
					drawableName = drawableNames.get(packageName);
				}
				return iconPackResources.getIdentifier(drawableName,
						"drawable", iconPackPackage);
			}
		}
		// 0 means no pack icon, which is also what the getIdentifier call above returns when the
		// pack lacks the drawable name.
		return 0;
	}

	public String getIconPackPackage() {
		return iconPackPackage;
	}
}
