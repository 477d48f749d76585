package com.cydalin.screen.recorder.trackevent.base;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecyclerExposeTrackerTest {

    @Test
    public void reportsEachItemThatBecomesVisibleAndAllVisibleAgainOnResume() {
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class).create();
        RecyclerView list = new RecyclerView(controller.get());
        list.setLayoutManager(new LinearLayoutManager(controller.get()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        FrameLayout root = new FrameLayout(controller.get());
        root.addView(list, new FrameLayout.LayoutParams(300, 250));
        controller.get().setContentView(root);
        List<String> exposed = new ArrayList<>();
        RecyclerExposeTracker.track(controller.get(), list, "stickers", "tab1",
                (name, tag, position) -> exposed.add(name + "/" + tag + "/" + position));

        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("[stickers/tab1/0, stickers/tab1/1, stickers/tab1/2]", exposed.toString());

        exposed.clear();
        list.scrollBy(0, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("[stickers/tab1/3, stickers/tab1/4, stickers/tab1/5]", exposed.toString());

        exposed.clear();
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("[stickers/tab1/3, stickers/tab1/4, stickers/tab1/5]", exposed.toString());
    }
}
