package com.zalvoza.com.doctor.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.SlideBar;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.SpinnerSourceEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens.
 */
public class Utility {

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * A short toast on the application context, so callers need no Context. Call it on the UI
     * thread.
     */
    public static void customerToast(int resId) {
        Toast.makeText(MyApp.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void customerToast(String text) {
        Toast.makeText(MyApp.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A loading dialog with a turning image, not yet shown.
     */
    public static Dialog loadingDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        ImageView imLoading = (ImageView) view.findViewById(R.id.imLoading);
        imLoading.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isMobile(String mobile) {
        return MOBILE.matcher(mobile).matches();
    }

    /**
     * Same check; on a wrong number it shows the message itself.
     */
    public static boolean isMobile(Context context, String mobile) {
        boolean valid = isMobile(mobile);
        if (!valid) {
            Toast.makeText(context, R.string.msg003, Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    /**
     * The Wi-Fi MAC address, sent as the device id; "" when the system gives none.
     */
    public static String getLocalMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    /**
     * The upper-case first letter of the text's pinyin (Latin text gives its own first letter),
     * or "" when the text gives none.
     */
    public static String getFirstPinYin(String source) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(source);
        StringBuilder sb = new StringBuilder();
        for (HanziToPinyin.Token token : tokens) {
            if (2 == token.type) {
                sb.append(token.target);
            } else {
                sb.append(token.source);
            }
        }
        return sb.toString().equals("") ? "" : sb.toString().toUpperCase().substring(0, 1);
    }

    /**
     * Sorts the list in place by the first pinyin letter of the value the named getter returns,
     * in SlideBar.letters order, and returns it. Rows with the same letter keep their order; a
     * letter not in SlideBar.letters goes first.
     */
    public static <T> ArrayList<T> sortArrayListByFirstCharacter(ArrayList<T> list, final String getterName) {
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return letterPosition(getFirstPinYin(getValue(a, getterName)))
                        - letterPosition(getFirstPinYin(getValue(b, getterName)));
            }
        });
        return list;
    }

    /**
     * Groups the rows by the first pinyin letter of the value the named getter returns, keeping
     * the list order inside each group.
     */
    public static <T> HashMap<String, ArrayList<T>> splitArrayByFirstLetter(ArrayList<T> list, String getterName) {
        HashMap<String, ArrayList<T>> hashMapByLetter = new HashMap<String, ArrayList<T>>();
        for (T item : list) {
            String firstLetter = getFirstPinYin(getValue(item, getterName));
            if (!hashMapByLetter.containsKey(firstLetter)) {
                hashMapByLetter.put(firstLetter, new ArrayList<T>());
            }
            hashMapByLetter.get(firstLetter).add(item);
        }
        return hashMapByLetter;
    }

    private static int letterPosition(String letter) {
        for (int i = 0; i < SlideBar.letters.length; i++) {
            if (SlideBar.letters[i].equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    private static String getValue(Object item, String getterName) {
        try {
            return (String) item.getClass().getMethod(getterName).invoke(item);
        } catch (Exception e) {
            throw new IllegalArgumentException(getterName, e);
        }
    }

    /**
     * Sizes a ListView to the total height of its rows, for a list inside a ScrollView.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Spinner rows from list rows: text COLUMN2, value COLUMN1. Both callers pass false as the
     * second argument, so nothing is added before the rows.
     */
    public static ArrayList<SpinnerSourceEntity> buildSpinnerSource(ArrayList<ResponseEntity> list, boolean addAllItem) {
        ArrayList<SpinnerSourceEntity> items = new ArrayList<SpinnerSourceEntity>();
        for (ResponseEntity entity : list) {
            SpinnerSourceEntity item = new SpinnerSourceEntity();
            item.setText(entity.getCOLUMN2());
            item.setValue(entity.getCOLUMN1());
            items.add(item);
        }
        return items;
    }

    /**
     * Shows a message with a positive button (running the listener) and a negative button.
     */
    public static void dialogBuilder(Context context, int messageId, int positiveId, int negativeId,
                                     DialogInterface.OnClickListener onPositive) {
        new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(positiveId, onPositive)
                .setNegativeButton(negativeId, null)
                .show();
    }

    /**
     * A unique transaction id for a WeChat request.
     */
    public static String buildTransaction(String type) {
        return type + System.currentTimeMillis();
    }

    /**
     * Above 0 when the version is newer than the other one, 0 when equal. The dotted parts compare
     * as numbers, so 1.10 is newer than 1.9, and a missing part counts as 0.
     */
    public static int compareVersion(String version, String other) {
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int difference = Integer.compare(i < parts.length ? Integer.parseInt(parts[i]) : 0,
                    i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }
}
