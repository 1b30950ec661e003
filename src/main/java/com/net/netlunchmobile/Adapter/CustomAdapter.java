/*
 * Supplies the navigation drawer rows, binding each NavDrawItem's title and icon into an inflated
 * navitem layout. A ViewHolder cached in each row's tag lets recycled rows skip the findViewById
 * lookups. getCount and getItem read the same list that was handed to the superclass constructor,
 * so all three agree on positions.
 */
package com.net.netlunchmobile.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.netlunchmobile.Modal.NavDrawItem;
import com.net.netlunchmobile.R;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<NavDrawItem> {
    private Context context;
    private ArrayList<NavDrawItem> navDrawItems;

    public CustomAdapter(Context context, int resource,ArrayList<NavDrawItem> navDrawItems) {
        super(context, resource,navDrawItems);
        this.navDrawItems=navDrawItems;
        this.context=context;
    }
    @Override
    public NavDrawItem getItem(int position){ return this.navDrawItems.get(position); }
    @Override
    public int getCount()
    {
        return navDrawItems.size();
    }
    @Override
    public View getView(int position , View convertView, ViewGroup parent){
        ViewHolder viewHolder;
        // convertView is null only when the list has no recycled row to offer; the new holder is
        // stored with setTag so the else branch can fetch it later.
        if (convertView==null){
            LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=layoutInflater.inflate(R.layout.navitem,parent,false);
            viewHolder=new ViewHolder();
            viewHolder.imageView=convertView.findViewById(R.id.menuimage);
            viewHolder.textView=convertView.findViewById(R.id.textitemlist);
            viewHolder.line=convertView.findViewById(R.id.seperetorsettings);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
       // Title and icon are set on every call, recycled or not, so a reused row never keeps the
       // previous item's text or image.
       viewHolder.textView.setText(navDrawItems.get(position).getTitle());
        viewHolder.imageView.setImageResource(navDrawItems.get(position).getIcon());
        return convertView;
    }
    static class ViewHolder{
        ImageView imageView;
        TextView textView;
        View line;
    }

}
