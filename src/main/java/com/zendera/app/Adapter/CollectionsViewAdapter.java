/*
 * Lists collection images in a RecyclerView using the view layout, loading each thumbnail with
 * Picasso scaled to its ImageView. A tap passes the item's Uri to UserChoice.fetchUri and then
 * decodes the image through the content resolver on the UI thread; any IOException is printed and
 * swallowed. The adapter reads the list it was given directly, so the item count follows that
 * list's current size.
 */
package com.zendera.app.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zendera.app.Model.collection;
import com.zendera.app.R;
import com.zendera.app.UI.UserChoice;

import java.io.IOException;
import java.util.ArrayList;

public class CollectionsViewAdapter extends RecyclerView.Adapter<CollectionsViewAdapter.ViewHolder> {
    public ArrayList<collection> arrayList;
    public Context context;

    public CollectionsViewAdapter(Context context, ArrayList<collection> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.bindCollections(arrayList.get(position));
        final collection coll = arrayList.get(position);
        // fit() needs the ImageView to be laid out, so Picasso defers each load until the holder's
        // view has a size.
        Picasso.with(context).load(coll.getFileUri()).fit().into(holder.collectionsImage);
        // The listener is set anew on every bind, so a recycled holder responds with the item at
        // its current position.
        holder.collectionsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Getting the image uri path;
                Uri fileUri = coll.getFileUri();
                // fetchUri runs before decoding, so UserChoice gets the Uri even when the decode
                // below throws.
                UserChoice.fetchUri(fileUri);

                //Getting Bitmap of the coll
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), fileUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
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
            // This holder looks up collectionsviewImage, so the adapter depends on the view layout
            // rather than the collections layout.
            collectionsImage = itemView.findViewById(R.id.collectionsviewImage);

        }

        public void bindCollections(collection collection) {
            Uri fileUri = collection.getFileUri();
        }

    }
}
