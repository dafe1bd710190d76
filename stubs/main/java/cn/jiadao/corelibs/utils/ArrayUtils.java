// Stand-in for the outside library cn.jiadao.corelibs (not served by any registry): only the members the app calls.
package cn.jiadao.corelibs.utils;

import java.util.ArrayList;
import java.util.Arrays;

public class ArrayUtils {

    public static ArrayList<String> toList(String[] array) {
        return array == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(array));
    }
}
