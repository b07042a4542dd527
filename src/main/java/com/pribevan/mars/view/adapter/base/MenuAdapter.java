package com.pribevan.mars.view.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.adapter.base.listener.ItemClickListener;
import com.pribevan.mars.view.adapter.renderer.ItemRenderer;

import java.util.List;

/**
 * RecyclerView adapter of the SDK's menu lists: one row (layout view_item_menu) per item, filled by a renderer,
 * sized as a part of the list (item ratio), clicks passed to an ItemClickListener.
 */
public abstract class MenuAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {

    private static final String ITEM_LAYOUT = "view_item_menu";

    protected final Context context;
    private final List<T> items;
    private ItemRenderer<T> renderer = null;
    private ItemClickListener itemClickListener = null;
    private float itemRatio = 0f;
    private boolean horizontal = false;

    public MenuAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setRenderer(ItemRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Vertical list: the height of a row is ratio x the height of the list. */
    public void setItemRatio(float ratio) {
        this.itemRatio = ratio;
        this.horizontal = false;
    }

    /** Horizontal list: the width of an item is ratio x the width of the list. */
    public void setItemWidthRatio(float ratio) {
        this.itemRatio = ratio;
        this.horizontal = true;
    }

    /** Lays the list out in the adapter's direction (horizontal after setItemWidthRatio, else vertical). */
    public void attachTo(RecyclerView recyclerView) {
        int orientation = horizontal ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).setOrientation(orientation);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, orientation, false));
        }
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attachTo(recyclerView);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(UjTools.GetResourceId("layout", ITEM_LAYOUT), parent, false);
        if (itemRatio > 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int size = Math.round((horizontal ? parent.getWidth() : parent.getHeight()) * itemRatio);
            if (size > 0) {
                if (horizontal) {
                    params.width = size;
                } else {
                    params.height = size;
                }
            }
        }

        final ItemViewHolder holder = new ItemViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, holder, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (renderer != null) {
            renderer.render(holder, items.get(position));
        }
    }
}
