/*
 * Queues every incoming file transfer request on the static ChatActivity.fileRequestList without
 * accepting or rejecting it here, then logs the list size.
 */
package com.dorvito.xmpp;

import com.dorvito.function.chat.ChatActivity;

import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;

public class XmppFileTransferListener implements FileTransferListener{

	@Override
	public void fileTransferRequest(FileTransferRequest arg0) {
		ChatActivity.fileRequestList.add(arg0);
		System.out.println("--------ChatActivity.fileRequestList:"+ChatActivity.fileRequestList.size());
	}
}
