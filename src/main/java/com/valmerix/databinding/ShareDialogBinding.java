/*
 * Binds the share-course dialog: a text view for the share message and two share rows, a general
 * one and a WhatsApp one. inflate looks each up by id under a RelativeLayout root.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class7.R;

/** View binding of R.layout.share_dialog (share the course). */
public final class ShareDialogBinding implements ViewBinding {
	private final RelativeLayout rootView;
	public final TextView shareText;
	public final View appShareLayout, whatsAppShareLayout;

	private ShareDialogBinding(RelativeLayout rootView) {
		this.rootView = rootView;
		shareText = rootView.findViewById(R.id.tvShareText);
		appShareLayout = rootView.findViewById(R.id.llAppShare);
		whatsAppShareLayout = rootView.findViewById(R.id.llWhatsAppShare);
	}

	public static ShareDialogBinding inflate(LayoutInflater inflater) {
		// The cast requires share_dialog's root element to be a RelativeLayout; otherwise it
		// throws ClassCastException.
		return new ShareDialogBinding((RelativeLayout) inflater.inflate(R.layout.share_dialog, null, false));
	}

	@Override
	public RelativeLayout getRoot() {
		return rootView;
	}
}
