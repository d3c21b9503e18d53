package com.dorririx.withname;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One cell of the exit screen's grid (listitem_back): the app's icon and name.
 */
public class AppViewHolder extends RecyclerView.ViewHolder {
    ImageView reeva_application_icon;
    TextView reeva_application_application_name;

    public AppViewHolder(View itemView) {
        super(itemView);
        reeva_application_icon = (ImageView) itemView.findViewById(R.id.reeva_application_icon);
        reeva_application_application_name = (TextView) itemView.findViewById(R.id.reeva_application_application_name);
    }
}
