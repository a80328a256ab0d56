/*
 * Lists every entry of the Coats folder under UserChoice.root and shows them in a GridView through
 * GridViewAdapter, or shows a message when the folder is empty. onCreateView inflates
 * coats_fragment. onViewCreated then looks up the grid and error views, copies the root path and
 * calls Directories, which rebuilds collectionsArray from the folder and chooses between the grid
 * and the message. onAttach and onDetach hold the host activity reference only while the fragment
 * is attached.
 */
package com.zendera.app.Fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendera.app.Adapter.CollectionsViewAdapter;
import com.zendera.app.Adapter.GridViewAdapter;
import com.zendera.app.Model.collection;
import com.zendera.app.R;
import com.zendera.app.UI.UserChoice;

import java.io.File;
import java.util.ArrayList;

public class CoatsFragment extends Fragment {
    public CollectionsViewAdapter mAdapter;
    FragmentActivity fragmentActivity;
    RecyclerView collectionsRecyclerView;
    public ArrayList<collection> collectionsArray = new ArrayList<>();
    GridView coatsGrid;
    TextView error;
    public String root;


    public CoatsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.coats_fragment, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        System.out.println("Coats  I'm up");

        // UserChoice.root is read each time the view is created, so it must be set before this
        // fragment is shown; a null root makes the path start with the text null.
        root = UserChoice.root;

        collectionsRecyclerView = view.findViewById(R.id.coatscollectionsRecyclerView);
        error = view.findViewById(R.id.error);
        coatsGrid = view.findViewById(R.id.coatsGrid);

        // Directories writes to error and coatsGrid, so it has to run after the lookups above.
        Directories();

    }

    private void setAdapter()
    {
        // A new adapter is built on every call and given collectionsArray itself.
        GridViewAdapter gridViewAdapter = new GridViewAdapter(getContext(),collectionsArray);
        coatsGrid.setAdapter(gridViewAdapter);
    }
    public void Directories()
    {
        Uri fileUri;
        // If this folder is missing, or listFiles returns null, nothing below runs and the error
        // view and grid keep their layout state.
        File folder = new File(root + "/Collection/Coats");
        if (folder.exists()) {
            // listFiles returns every child, subfolders included, in no guaranteed order, so each
            // child becomes a grid entry.
            File[] listFile= folder.listFiles();

            if (listFile != null)
            {
                // Clearing first stops repeated calls from duplicating entries.
                collectionsArray.clear();
                for (File file : listFile) {
                    fileUri = Uri.fromFile(file);
                    collectionsArray.add(new collection(fileUri));
                    System.out.println(fileUri);
                }

                //Checking if there are files inside the directory
                if(collectionsArray.size()>0)
                {
                    // Example: three files in the folder give three entries, hide the message and
                    // attach a fresh grid adapter.
                    error.setVisibility(View.GONE);
                    setAdapter();
                }else
                {
                    // For an empty folder the grid's adapter is left as it was, which is none on
                    // the first load.
                    error.setText("No Coats Added");
                    error.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a FragmentActivity.
        fragmentActivity = (FragmentActivity) context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from holding the activity after it
        // leaves.
        fragmentActivity = null;
    }

}
