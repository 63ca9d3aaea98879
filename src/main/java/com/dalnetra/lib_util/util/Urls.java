package com.dalnetra.lib_util.util;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Urls {

    public static String getFragment(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String fragment = processFragment(uri.getFragment());
                if (!TextUtils.isEmpty(fragment)) {
                    return fragment;
                }
            }
        }
        return null;
    }

    public static String getPath(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                return uri.getPath();
            }
        }
        return null;
    }

    public static String getEncodedPath(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                return uri.getEncodedPath();
            }
        }
        return null;
    }

    public static String getHost(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                return uri.getHost();
            }
        }
        return null;
    }

    public static String getScheme(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                return uri.getScheme();
            }
        }
        return null;
    }


    /**
     * 从url获取键值对，包括fragment的键值对
     */
    public static ArrayMap<String, String> getParams(String url) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {

                // Values from both sources are URL-decoded. Fragment pairs are put after query
                // pairs, so for "?k=1#f?k=2" the result has k=2.
                SimpleArrayMap<String, String> querys = queryToMap(uri.getEncodedQuery(), true);
                if (querys != null) {
                    params.putAll(querys);
                }
                SimpleArrayMap<String, String> fParams = getParamFromFragment(uri.getEncodedFragment(), true);
                if (fParams != null) {
                    params.putAll(fParams);
                }
            }
        }
        return params;
    }

    /**
     * 获取使用UTF-8编码的所有键值对参数
     */
    public static ArrayMap<String, String> getEncodeParams(String url) {
        // Values are left as they appear in the URL, still percent-encoded.
        return getEncodeParams(url, false);
    }

    public static void injectEncodeParamsToBundle(Bundle bundle, String url, boolean decode) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return;
        }
        // Pairs are written straight into the caller's bundle, fragment pairs after query pairs so
        // that they win on equal keys. With a null bundle the pairs go into a Bundle created
        // inside queryToBundle, and the caller never sees them.
        queryToBundle(bundle, uri.getEncodedQuery(), decode);
        getParamFromFragment(bundle, uri.getEncodedFragment(), decode);
    }


    public static ArrayMap<String, String> getEncodeParams(String url, boolean decode) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                SimpleArrayMap<String, String> querys = queryToMap(uri.getEncodedQuery(), decode);
                if (querys != null) {
                    params.putAll(querys);
                }
                SimpleArrayMap<String, String> fParams = getParamFromFragment(uri.getEncodedFragment(), decode);
                if (fParams != null) {
                    params.putAll(fParams);
                }
            }
        }
        return params;
    }


    /**
     * 重新重组所有参数
     */
    public static String reOrder(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ArrayMap<String, String> params = getParams(url);
        String fragment = getFragment(url);
        Uri uri = Uri.parse(url);
        return newUrl(uri.getScheme(), uri.getEncodedAuthority(), uri.getPath(), params, fragment);
    }

    /**
     * 新增参数
     *
     * @param url    结构必须 scheme://host/path?key=value/#fragment
     */
    public static String addParam(String url, SimpleArrayMap<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ArrayMap<String, String> bParams = getParams(url);
        if (isEmpty(bParams)) {
            bParams = new ArrayMap<>();
        }
        if (!isEmpty(params)) {
            // Entries in params replace existing ones with the same key. Values already in the URL
            // come back decoded and are not re-encoded.
            bParams.putAll(params);
        }
        String fragment = getFragment(url);
        Uri uri = Uri.parse(url);
        return newUrl(uri.getScheme(), uri.getEncodedAuthority(), uri.getPath(), bParams, fragment);
    }


    public static String generateUrl(String url, String path, ArrayMap<String, String> params, String fragment) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // Only the scheme and the authority come from url. The path is appended directly after the
        // authority with no separator, so it needs its own leading '/'.
        return newUrl(uri.getScheme(), uri.getEncodedAuthority(), path, params, fragment);
    }


    public static String generateUrl(String scheme, String host, String path, ArrayMap<String, String> params, String fragment) {
        return newUrl(scheme, host, path, params, fragment);
    }

    private static String newUrl(String scheme, String host, String path, ArrayMap<String, String> params, String fragment) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(scheme)) {
            sb.append(scheme);
            sb.append("://");
        }
        if (!TextUtils.isEmpty(host)) {
            sb.append(host);
        }
        if (!TextUtils.isEmpty(path)) {
            sb.append(path);
        }
        String query = mapToQuery(params);
        if (!TextUtils.isEmpty(query)) {
            sb.append("?");
            sb.append(query);
        }
        if (!TextUtils.isEmpty(fragment)) {
            sb.append("#");
            sb.append(fragment);
        }
        return sb.toString();
    }


    public static String mapToQuery(SimpleArrayMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null && params.size() > 0) {
            for (int i = 0, size = params.size(); i < size; i++) {
                String key = params.keyAt(i);
                String value = params.valueAt(i);
                // A pair with an empty key or an empty value is skipped. Each kept pair ends with
                // '&', and the last one is trimmed below, so {a=1, b=""} gives "a=1" and an empty
                // or null map gives "".
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    sb.append(key);
                    sb.append("=");
                    sb.append(value);
                    sb.append("&");
                }
            }
        }
        String url = sb.toString();
        if (url.endsWith("&")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }


    private static String processFragment(String fragment) {
        if (TextUtils.isEmpty(fragment)) {
            return null;
        }
        if (!fragment.contains("?")) {
            return fragment;
        }
        // Splitting on '?' puts the text before the first '?' in element 0.
        String[] fragmentSec = fragment.split("\\?");
        if (fragmentSec != null && fragmentSec.length > 0) {
            return fragmentSec[0];
        }
        return null;
    }


    private static void getParamFromFragment(Bundle target, String fragment, boolean encode) {
        if (TextUtils.isEmpty(fragment)) {
            return;
        }
        // Only element 1, the text between the first '?' and the second, is read; for "f?a=1?b=2"
        // the b=2 part is ignored.
        String[] fragmentSec = fragment.split("\\?");
        String query;
        if (fragmentSec.length > 0) {
            int len = fragmentSec.length;
            if (len > 1) {
                query = fragmentSec[1];
                if (!TextUtils.isEmpty(query)) {
                    if (target == null) {
                        target = new Bundle();
                    }
                    queryToBundle(target, query, encode);
                }
            }
        }
    }

    private static SimpleArrayMap<String, String> getParamFromFragment(String fragment, boolean encode) {
        if (TextUtils.isEmpty(fragment)) {
            return null;
        }
        String[] fragmentSec = fragment.split("\\?");
        String query;
        if (fragmentSec != null && fragmentSec.length > 0) {
            int len = fragmentSec.length;
            if (len > 1) {
                query = fragmentSec[1];
                if (!TextUtils.isEmpty(query)) {
                    return queryToMap(query, encode);
                }
            }
        }
        return null;
    }

    /**
     * Follows the same splitting rules as queryToMap but stores each pair with putString.
     */
    private static void queryToBundle(Bundle bundle, String query, boolean encode) {
        if (!TextUtils.isEmpty(query)) {
            String[] args = query.split("&");
            if (!isEmpty(args)) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                for (int i = 0; i < args.length; i++) {
                    // Only a segment that splits into exactly two parts is kept. "a=1" is stored,
                    // while "a", "a=" and "a=b=c" are skipped, because split drops the empty tail
                    // of "a=".
                    String[] paramSec = args[i].split("=");
                    if (!isEmpty(paramSec)) {
                        if (paramSec.length == 2) {
                            // A value that fails to decode, such as "%zz", is skipped, and the
                            // remaining pairs are still read.
                            if (encode) {
                                try {
                                    bundle.putString(paramSec[0], URLDecoder.decode(paramSec[1], "utf-8"));
                                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                bundle.putString(paramSec[0], paramSec[1]);
                            }
                        }
                    }
                }
            }
        }
    }

    private static SimpleArrayMap<String, String> queryToMap(String query, boolean encoding) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // An empty or null query returns null rather than an empty map, and callers check for null
        // before putAll. A repeated key keeps its last value.
        if (!TextUtils.isEmpty(query)) {
            String[] args = query.split("&");
            if (!isEmpty(args)) {
                for (int i = 0; i < args.length; i++) {
                    String[] paramSec = args[i].split("=");
                    if (!isEmpty(paramSec)) {
                        if (paramSec.length == 2) {
                            if (encoding) {
                                try {
                                    map.put(paramSec[0], URLDecoder.decode(paramSec[1], "utf-8"));
                                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                map.put(paramSec[0], paramSec[1]);
                            }
                        }
                    }
                }
                return map;
            }
        }
        return null;
    }

    private static boolean isEmpty(String[] args) {
        return args == null || args.length == 0;
    }

    private static boolean isEmpty(SimpleArrayMap map) {
        return map == null || map.size() == 0;
    }


    public static String encodeQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int start = url.indexOf("?");
        // Requiring start > 0 means a '?' at index 0 counts as no query, and the url is returned
        // unchanged.
        if (start > 0) {
            String source = url.substring(0, start);
            String query = url.substring(start + 1);
            try {
                // The query is decoded and then encoded as one string, so '=' and '&' get encoded
                // too: "u?a=b c" becomes "u?a%3Db+c". A '+' already in the query turns into a
                // space first. On a decoding error the original url is returned.
                query = URLDecoder.decode(query, "utf-8");
                query = URLEncoder.encode(query, "utf-8");
                source = source + "?" + query;
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
                return url;
            }
            return source;
        }
        return url;
    }

    /**
     * Truncate out the parameters of the url
     *
     * @param url source url
     * @return the part after the last '?', or null if there is none
     */
    private static String TruncateUrlPage(String url) {
        String strAllParam = null;
        String strPageParam = url.trim();
        // "p?" yields null, because split drops the trailing empty piece. A url of one character
        // also yields null through the length check.
        String[] arrSplit = strPageParam.split("[?]");
        if (strPageParam.length() > 1) {
            if (arrSplit.length > 1) {
                for (int i = 1; i < arrSplit.length; i++) {
                    strAllParam = arrSplit[i];
                }
            }
        }

        return strAllParam;
    }

    /**
     * Split the parameters in the url into a map
     *
     * @param url source uri
     * @return The segmented parameter map of url
     */
    public static Map<String, String> urlSplit(String url) {
        Map<String, String> mapRequest = new HashMap<>();

        String[] arrSplit = null;

        String strUrlParam = TruncateUrlPage(url);
        if (strUrlParam == null) {
            return mapRequest;
        }
        // Each parameter
        arrSplit = strUrlParam.split("[&]");
        // Values are not decoded. "a=1&b=x=y&c" gives a→1, b→x=y and c→"", and "a=" also maps a to
        // "" because split drops the empty tail. Empty segments from "&&" are skipped, and a
        // repeated key keeps its last value.
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");

            // Both a parameter name and a value are present
            if (arrSplitEqual.length > 1) {
                // Keep the whole value, including any '=' inside it
                mapRequest.put(arrSplitEqual[0], strSplit.substring(arrSplitEqual[0].length()+1));
            } else {
                if (!"".equals(arrSplitEqual[0])) {
                    // Only a parameter name without a value
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }


}
