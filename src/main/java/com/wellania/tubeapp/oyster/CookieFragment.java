/*
 * Exposes one static, mutable CookieManager field that any code can read or assign.
 */
package com.wellania.tubeapp.oyster;

import androidx.fragment.app.Fragment;

import java.net.CookieManager;

public class CookieFragment extends Fragment {
    public static CookieManager cookieManager;
}
