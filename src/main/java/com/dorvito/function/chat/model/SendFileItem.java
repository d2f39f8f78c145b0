/*
 * Represents a file transfer that is parsed from, and written back to, a comma-separated string of
 * eight fields: id, file name, size, transfer state, progress, sender, receiver and local path.
 * The constructor fills each field from its position and falls back to a default when the string
 * is shorter. toString joins the fields in the same order, so its output can be parsed again,
 * provided no field value itself contains a comma.
 */
package com.dorvito.function.chat.model;

public class SendFileItem {
	public String accpet_id;// 搞到为ackID
	public String file_name;
	public long file_size;
	public int transfer_state;
	public String sender;
	public String accpeter;
	public String local_file_path;// 本地路径
	public int progress;
	public SendFileItem(String msgFile) {

		// split drops trailing empty strings, so "a,b,,," gives length 2 and every later field
		// takes its default. An empty input gives the single element "", which makes accpet_id "".
		// A null msgFile throws NullPointerException.
		String msgArr[] = msgFile.split(",");
		if( msgArr.length > 0){
			this.setAccpet_id(msgArr[0]);
		}else{
			this.setAccpet_id("");
		}
		if( msgArr.length > 1){
			this.setFile_name(msgArr[1]);
		}else{
			this.setFile_name("");
		}
		if( msgArr.length > 2){
			// parseLong throws NumberFormatException on an empty or non-numeric size. For example,
			// "id,name,,1" splits into four parts, and index 2 is "", so construction fails.
			this.setFile_size(Long.parseLong(msgArr[2]));
		}else{
			this.setFile_size(0);
		}
		if( msgArr.length > 3){
			this.setTransfer_sate(Integer.parseInt(msgArr[3]));
		}else{
			// A missing state defaults to SENDFILE_STATE_ONLINE, which is 1. A missing progress
			// defaults to 0.
			this.setTransfer_sate(SendFileState.SENDFILE_STATE_ONLINE);
		}
		if( msgArr.length > 4){
			this.setProgress(Integer.parseInt(msgArr[4]));
		}else{
			this.setProgress(0);
		}
		if( msgArr.length > 5){
			this.setSender(msgArr[5]);
		}else{
			this.setSender("");
		}
		if( msgArr.length > 6){
			this.setAccpeter(msgArr[6]);
		}else{
			this.setAccpeter("");
		}
		if( msgArr.length > 7){
			this.setLocal_file_path(msgArr[7]);
		}else{
			this.setLocal_file_path("");
		}
		
	}

	public String getAccpet_id() {
		return accpet_id;
	}

	public void setAccpet_id(String accpet_id) {
		this.accpet_id = accpet_id;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public long getFile_size() {
		return file_size;
	}

	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}

	public int getTransfer_state() {
		return transfer_state;
	}

	public void setTransfer_sate(int transfer_state) {
		this.transfer_state = transfer_state;
	}



	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getAccpeter() {
		return accpeter;
	}

	public void setAccpeter(String accpeter) {
		this.accpeter = accpeter;
	}
	
	public String getLocal_file_path() {
		return local_file_path;
	}

	public void setLocal_file_path(String local_file_path) {
		this.local_file_path = local_file_path;
	}

	/**
	 * With id a1, name f.txt, size 10, state 1, progress 0 and empty sender, receiver and path,
	 * this returns "a1,f.txt,10,1,0,,,". Parsing that string drops the trailing empties, and the
	 * constructor restores them as "".
	 */
	@Override
	public String toString() {
		String msg="";
		msg+=accpet_id;
		msg+=(",");
		msg+=file_name;
		msg+=(",");
		msg+=file_size;
		msg+=(",");
		msg+=transfer_state;
		msg+=(",");
		msg+=progress;
		msg+=(",");
		msg+=sender;
		msg+=(",");
		msg+=accpeter;
		msg+=(",");
		msg+=local_file_path;
		return msg;
	}

}
