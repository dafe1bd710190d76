// Stand-in for the outside library cn.jiadao.corelibs (not served by any registry): only the members the app calls.
package cn.jiadao.corelibs.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
