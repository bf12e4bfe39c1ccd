/*
 * Binds Course objects to item_view_course_list rows, showing the title and reflecting each
 * course's flag as the row's selected state. In multi-select mode a tap flips the flag on the
 * Course itself and rebinds that row before the listener is told of the tap; otherwise the tap
 * only reaches the listener.
 */
package com.valmerix.b;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.callbacks.ItemClickListener;
import com.valmerix.class7.R;
import com.valmerix.datamodels.Course;

import java.util.ArrayList;

/**
 * A list of courses, one row each. A picked course (its flag set) shows as selected; with
 * multiSelect a tap also picks or unpicks the row before the listener hears of it.
 */
public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.CourseHolder>
{
    private final boolean multiSelect;
    private final ArrayList<Course> courses;
    private final ItemClickListener listener;

    public CourseListAdapter(boolean multiSelect, ArrayList<Course> courses, ItemClickListener listener)
    {
        this.multiSelect = multiSelect;
        this.courses = courses;
        this.listener = listener;
    }

    @Override
    public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflates from the parent's context, as the adapter keeps none.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_course_list, parent, false);
        return new CourseHolder(view);
    }

    @Override
    public void onBindViewHolder(final CourseHolder holder, int position)
    {
        Course course = courses.get(position);
        holder.titleView.setText(course.getTitle());
        // Set on every bind, so a recycled row does not keep another course's selection.
        holder.itemView.setSelected(course.isFlag());
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Read at tap time, as the position this row was bound at may be stale after
                // changes.
                int pos = holder.getAdapterPosition();
                if(multiSelect && pos != RecyclerView.NO_POSITION) {
                    Course picked = courses.get(pos);
                    // Flips the flag on the Course object held in the caller's list, so the caller
                    // sees the pick too.
                    picked.setFlag(!picked.isFlag());
                    // Rebinds only this row, which redraws its selected state.
                    notifyItemChanged(pos);
                }
                // Called on every tap, NO_POSITION included; in multi-select the flag is already
                // flipped when the listener runs.
                listener.onItemClick(v, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return courses == null ? 0 : courses.size();
    }

    static class CourseHolder extends RecyclerView.ViewHolder
    {
        final TextView titleView;

        CourseHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvCourseTitle);
        }
    }
}
