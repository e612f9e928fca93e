/*
 * Looks up the host app's resource ids by name: ids and layouts through Resources.getIdentifier,
 * and styleable ids and arrays by reflection on the app's R$styleable class.
 */
package com.zallarix.monitor.log;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceUtils {
	public static int getIdResId(Context context,String resName) {
		return getResId(context, resName, "id");
	}
	
	public static int getLayoutResId(Context context,String resName) {
		return getResId(context, resName, "layout");
	}
	private static int getResId(Context context,String resName,String defType) {
		// getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(resName, defType, context.getPackageName());
	}

	/**
	 * 获取资源属性样式id
	 */
	public static final int getStyleableId(Context context, String name) {
		int id = 0;
		// Returns 0 for a null context or on any failure, such as a missing class or field, after
		// printing the stack trace.
		try {
			if (context != null) {
				Class<?> cls = Class.forName(context.getPackageName()
						+ ".R$styleable");
				Field field = cls.getDeclaredField(name);
				id = ((Integer) field.get(null)).intValue();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return id;
	}

	public static int[] getStyleableArray(Context context, String name) {
		try {
			Class<?> rClass = context.getClassLoader().loadClass(
					context.getPackageName() + ".R");
			// Scans R's nested classes for R$styleable and returns the named int[] field, or null
			// if none matches or reflection fails.
			for (Class<?> c : rClass.getClasses()) {
				if (c.getName().equals(context.getPackageName() + ".R$styleable")) {
					for (Field f : c.getFields()) {
						if (f.getName().equals(name)) {
							return (int[]) f.get(null);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
