/*
 * Handles the server's reply to a login request. A spinner shows from the start of the request
 * until the reply or failure. The XML reply supplies an exit code and a message text. The stored
 * username stays only when exit is 0. Either outcome is reported in an OK dialog; only success
 * also returns the fragment to its main menu.
 */
package com.soltarix.android.irigrecorder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltarix.android.irigrecorder.menu.AppStorage;
import com.soltarix.android.irigrecorder.menu.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class ServerResponseCallback extends com.loopj.android.http.AsyncHttpResponseHandler {
	private ProgressDialog progressDialog;
	private Context context;
	private MenuFragment fragment;

	public ServerResponseCallback(MenuFragment fragment, Context context) {
		super();
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public void onStart() {
		super.onStart();
		// This is the only place the dialog is created. onSuccess(String) and onFailure dismiss it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Wait...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	@Override
	public void onSuccess(String response) {
		progressDialog.dismiss();
		String message = "";
		Document document = XmlParser.parseXml(response);
		// The exit code starts at -1, so a reply with no exit element counts as failure and clears
		// the username; for example, <exit>0</exit> keeps it.
		int exit = -1;
		NodeList nodeList = document.getElementsByTagName("exit");
		if (nodeList.getLength() > 0) {
			exit = Integer.parseInt(nodeList.item(0).getTextContent());
		}
		// The message is the first text child of the first message inside the first return
		// element, so in <return><message>Done</message></return> it is "Done"; without one it
		// stays empty.
		nodeList = document.getElementsByTagName("return");
		if (nodeList.getLength() > 0) {
			nodeList = ((Element) nodeList.item(0)).getElementsByTagName("message");
			Node node = nodeList.item(0);
			if (node != null && node.hasChildNodes()) {
				node = node.getFirstChild();
				while (node != null) {
					if (node.getNodeType() == Node.TEXT_NODE) {
						message = node.getNodeValue();
						break;
					}
					node = node.getNextSibling();
				}
			}
		}
		if (exit != 0) {
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = p.edit();
			editor.remove(AppStorage.PREF_USERNAME);
			editor.commit();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		AlertDialog dialog = builder.create();
		dialog.show();
		// Navigation happens right after the dialog is shown, whatever the exit code was.
		fragment.goToMainMenu(null);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// Unlike the success path, failure leaves the fragment on its current page.
		progressDialog.dismiss();
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = p.edit();
		editor.remove(AppStorage.PREF_USERNAME);
		editor.commit();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Server not available");
		builder.setPositiveButton("OK", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
