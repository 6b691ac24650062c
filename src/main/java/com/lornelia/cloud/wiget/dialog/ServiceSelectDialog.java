/*
 * Shows the meals in a plain ListView of text rows. setMeals copies the list and builds one string
 * per meal, and the click handler maps the tapped position back into that copy, so rows and meals
 * stay aligned by index. The title view keeps the layout's text when setTitleText gets an empty
 * string.
 */
package com.lornelia.cloud.wiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.Connect;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's meals (paid plans) for a computer; a tap picks one and closes the list.
 * Each row also shows when the meal ends; setTitleText puts the computer's name over the list.
 */
public class ServiceSelectDialog extends Dialog {

    public interface ServiceSelectClickListener {
        void onMealSelected(Connect.Meal meal);
    }

    private final ListView listView;
    /**
     * A copy of the caller's list, so later changes to that list do not shift the positions the
     * click handler reads.
     */
    private final List<Connect.Meal> meals = new ArrayList<>();
    private ServiceSelectClickListener listener;

    public ServiceSelectDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_service_select);
        listView = (ListView) findViewById(R.id.service_select_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the listener is called, so the list closes even when no
                // listener is set.
                dismiss();
                if (listener != null) {
                    listener.onMealSelected(meals.get(position));
                }
            }
        });
    }

    public void setServiceSelectClickListener(ServiceSelectClickListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String title) {
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.service_select_title)).setText(title);
        }
    }

    public void setMeals(List<Connect.Meal> meals) {
        // The argument must not be null, or addAll throws after the old meals are already cleared.
        this.meals.clear();
        this.meals.addAll(meals);
        List<String> rows = new ArrayList<>();
        for (Connect.Meal meal : meals) {
            // The row label is the meal's msg, or its pcode when msg is empty.
            String name = TextUtils.isEmpty(meal.getMsg()) ? meal.getPcode() : meal.getMsg();
            // Example: msg "A" with etime "T" gives "A" and then a second line of meal_end_time
            // filled with T; with no etime the row is just "A".
            rows.add(!TextUtils.isEmpty(meal.getEtime())
                    ? name + "\n" + getContext().getString(R.string.meal_end_time, meal.getEtime()) : name);
        }
        // A new adapter on each call replaces all the rows.
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }
}
