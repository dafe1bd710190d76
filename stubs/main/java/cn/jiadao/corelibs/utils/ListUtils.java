// Stand-in for the outside library cn.jiadao.corelibs (not served by any registry): only the members the app calls.
package cn.jiadao.corelibs.utils;

import java.util.Collection;

public class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
