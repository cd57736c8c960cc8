/*
 * Supplies an adapter view with chemicals that can be narrowed by a typed prefix. getCount,
 * getItem and getView all read mObjects. The first filter pass copies mObjects into
 * mOriginalValues, and every later pass filters that copy and swaps the result into mObjects. Each
 * row is a single TextView showing the name chosen by getName and the CAS number, with the
 * Chemical kept in the view's tag.
 */
package org.lorvorio.srms.netcabinet.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.netcabinet.model.Chemical;
import org.lorvorio.srms.netcabinet.utils.CollectionUtils;
import org.lorvorio.srms.netcabinet.utils.StringUtils;

/** 检索化学品适配器 */
public class SearchChemicalAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = SearchChemicalAdapter.class.getSimpleName();

    /** 化学对象索引 */
    private List<Chemical> mObjects;
    /** 备份数据锁 */
    private final Object mLock = new Object();
    private final int mResource;
    private final LayoutInflater mInflater;
    /** 备份的原始化学对象值 */
    private List<Chemical> mOriginalValues;

    /**
     * Created once by getFilter and then reused.
     */
    private ArrayFilter mFilter;

    public SearchChemicalAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<Chemical> objects){
        this.mResource = resource;
        this.mObjects = objects;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return CollectionUtils.size(mObjects);
    }

    @Override
    public String getItem(int position) {
        if( mObjects == null )  return null;
        return getName( mObjects.get(position) );
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if( view == null ){
            // 没有可复用的View
            view = mInflater.inflate(mResource, parent, false);
        }
        // 向View中装载数据
        TextView text;
        // The inflated resource must itself be a TextView. Anything else is rethrown as
        // IllegalStateException.
        try{
            text = (TextView) view;
        }catch (ClassCastException e){
            Log.e(TAG, "You must supply a resource ID for a TextView");
            throw new IllegalStateException("SearchChemicalAdapter requires the resource ID to be a TextView", e);
        }

        Chemical item = mObjects.get(position);
        if(item != null){
            view.setTag( item );
            StringBuilder content = new StringBuilder();
            content.append(getName(item));
            if(StringUtils.isNotEmpty(item.getCas())){
                // The CAS goes on a second line only after a non-empty name, so a row whose name
                // is empty shows the CAS alone.
                if(content.length() > 0) content.append("\r\n");
                content.append(item.getCas());
            }
            text.setText( content.toString() );
        }

        return view;
    }

    /**
     * Prefers the hit name, then the first entry of names, and returns null when neither exists.
     */
    public static String getName(Chemical chemical){
        // 默认取匹配名称
        Chemical.Name name = chemical.getHitName();
        if(name != null){
            return getName(chemical.getQueryType(), name);
        }
        if(CollectionUtils.isNotEmpty(chemical.getNames())){
            return getName(chemical.getQueryType(), chemical.getNames().get(0));
        }
        return null;
    }

    /** 根据检索方式获取名称 */
    public static String getName(Integer queryType, Chemical.Name name){
        // A null name gives an empty string. queryType 3 selects getEn(), and any other value,
        // null included, selects getCn().
        if(name == null) return "";
        if(queryType != null && queryType == 3){
            return name.getEn();
        }
        return name.getCn();
    }

    @Override public Filter getFilter() {
        if(mFilter == null){
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // performFiltering runs on the Filter's worker thread. The originals are captured only
            // on the first call, so every later prefix is matched against the full original list
            // rather than the last result.
            if(mOriginalValues == null){
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<>(mObjects);
                }
            }

            // A null or empty prefix returns a copy of all originals, undoing any earlier
            // narrowing.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<Chemical> list;
                synchronized (mLock) {
                    list = new ArrayList<>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<Chemical> values;
                synchronized (mLock) {
                    values = new ArrayList<>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<Chemical> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final Chemical value = values.get(i);
                    // Matching uses the lowercased Chemical.toString(), not the name shown in the
                    // row. For prefix "ace", the text "sodium acetate" fails the whole-text check
                    // but its word "acetate" matches, and break stops it being added twice.
                    final String valueText = value.toString().toLowerCase();

                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        final String[] words = valueText.split(" ");
                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            mObjects = (List<Chemical>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
