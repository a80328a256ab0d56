/*
 * Shows each collection item's image in a RecyclerView list. When an item is tapped, it hands the
 * item's Uri to UserChoice, decodes the full image through the content resolver, and displays it
 * in UserChoice's static overlay ImageView along with its save button. onCreateViewHolder inflates
 * one collections layout per holder, onBindViewHolder loads a thumbnail with Picasso and attaches
 * the tap listener, and getItemCount reports the list size. The adapter keeps the list reference
 * it is given, so it always reads the caller's current list.
 */
package com.zendera.app.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zendera.app.Model.collection;
import com.zendera.app.R;
import com.zendera.app.UI.UserChoice;

import java.io.IOException;
import java.util.ArrayList;

public class CollectionsAdapter extends RecyclerView.Adapter<CollectionsAdapter.ViewHolder> {
    public ArrayList<collection> arrayList;
    public Context context;

    public CollectionsAdapter(Context context, ArrayList<collection> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collections, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.bindCollections(arrayList.get(position));
        final collection coll = arrayList.get(position);
        // fit() scales the image to the ImageView's measured size, so Picasso waits until the view
        // has been laid out before loading.
        Picasso.with(context).load(coll.getFileUri()).fit().into(holder.collectionsImage);
        // Each bind replaces the previous listener, so a recycled holder always acts on the item
        // it currently shows.
        holder.collectionsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Getting the image uri path;
                Uri fileUri = coll.getFileUri();
                // The Uri is handed over before decoding, so UserChoice receives it even when
                // decoding fails and the early return skips the display steps below.
                UserChoice.fetchUri(fileUri);

                //Getting Bitmap of the coll
                Bitmap bitmap = null;
                try {
                    // The bitmap is decoded on the UI thread when the item is tapped; on
                    // IOException the trace is printed and nothing is shown.
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), fileUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                //Initializing view after coll is clicked
                ImageView userImage = UserChoice.overlayCollection;
                Button saveGroup = UserChoice.save_group;
                //setting it to view
                saveGroup.setVisibility(View.VISIBLE);
                userImage.setImageBitmap(bitmap);
                userImage.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView collectionsImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // collectionsImage must exist in the collections layout, since every bind loads into
            // and listens on it.
            collectionsImage = itemView.findViewById(R.id.collectionsImage);

        }

        public void bindCollections(collection collection) {
            Uri fileUri = collection.getFileUri();
        }

    }
}
