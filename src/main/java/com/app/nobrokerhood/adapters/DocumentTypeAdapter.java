/*
 * Lists document types by display name inside a DocumentTypeDialogFragment and turns a tap into
 * the next step of adding a document. A tap acts only when the dialog is attached to a
 * MyDocumentActivity: it logs an event and dismisses the dialog. It then either starts the rental
 * agreement screen for a result, or hands the chosen type to the activity and asks it to show its
 * add-document dialog.
 */
package com.app.nobrokerhood.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ActivityAddRentalAgreement;
import com.app.nobrokerhood.activities.MyDocumentActivity;
import com.app.nobrokerhood.fragments.DocumentTypeDialogFragment;
import com.app.nobrokerhood.models.DocumentTypeModel;
import com.app.nobrokerhood.utilities.AppUtils;

import java.util.List;

public class DocumentTypeAdapter extends RecyclerView.Adapter<DocumentTypeAdapter.DocumentViewHolder> {

    /**
     * Not null-checked; getItemCount needs a non-null list.
     */
    private List<DocumentTypeModel> documents;
    private DocumentTypeDialogFragment dialog;

    public DocumentTypeAdapter(List<DocumentTypeModel> documents, DocumentTypeDialogFragment fragment) {
        this.documents = documents;
        this.dialog = fragment;
    }
    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder viewHolder, int position) {
        final  DocumentTypeModel documentType = documents.get(position);
        viewHolder.nameView.setText(documentType.getDisplayName());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With any other host activity, or a detached dialog, the tap does nothing.
                if(dialog!=null && dialog.getActivity()!=null
                        && dialog.getActivity() instanceof MyDocumentActivity){
                    // The event name is the display name appended to a prefix, e.g.
                    // "DocumentAdded_Rental Agreement".
                    AppUtils.getInstance().logEventForCategory("DocumentAdded_"+documentType.getDisplayName());
                    dialog.dismiss();
                    // Matched case-insensitively, so "rental agreement" also opens the dedicated
                    // screen.
                    if(documentType.getDisplayName().equalsIgnoreCase("Rental Agreement")){
                        AppUtils.getInstance().logEventForCategory("PageOpen_rental_agreement");
                        Intent intent=new Intent(dialog.getContext(), ActivityAddRentalAgreement.class);
                        // Started from the activity rather than the dismissed fragment, so the
                        // result for request code 1111 comes back to the activity's
                        // onActivityResult.
                        dialog.getActivity().startActivityForResult(intent,1111);
                    }else{
                        ((MyDocumentActivity)dialog.getActivity()).setSelectedDocType(documentType);
                        ((MyDocumentActivity) dialog.getActivity()).showAddDocumentDialog();
                    }
                }
            }
        });
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.document_type_item,viewGroup,false);
        return new DocumentViewHolder(view);
    }


    public  class DocumentViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public DocumentViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView=(TextView)itemView.findViewById(R.id.nameTextView);
        }
    }
}
