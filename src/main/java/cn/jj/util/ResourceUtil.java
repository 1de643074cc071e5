/*
 * Looks up resource IDs by type and name in the app's own package, so code can find resources
 * without compile-time R constants.
 */
package cn.jj.util;

import android.content.Context;

/**
 * 资源获取工具 (资源不存在时返回0)
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name){
		return getResourceId(context, "layout", name);
	}

	public static int getStyleId(Context context, String name){
		return getResourceId(context, "style", name);
	}

	public static int getViewId(Context context, String name) {
		return getResourceId(context, "id", name);
	}

	public static int getDrawableId(Context context, String name) {
		return getResourceId(context, "drawable", name);
	}

	public static int getStringId(Context context, String name) {
		return getResourceId(context, "string", name);
	}

	/**
	 * For example, getLayoutId(ctx, "main") asks for layout/main. getIdentifier returns 0 when no
	 * match is found, and any exception also gives 0.
	 */
	public static int getResourceId(Context context, String fieldName, String idName) {
		int id = 0;
		try {
			String packageName = context.getPackageName();
			id = context.getResources().getIdentifier(idName, fieldName, packageName);
		}catch (Exception e){
		}
		return id;
	}
}
