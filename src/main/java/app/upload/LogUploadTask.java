/*
 * Runs LogUploader.sendPendingLogs on its uploader and logs any Throwable instead of letting it
 * escape the thread.
 */
package app.upload;

import security.util.LogUtil;

final class LogUploadTask implements Runnable{
	final LogUploader uploader;
	
	LogUploadTask(LogUploader log){
		uploader = log;
	}

	@Override
	public final void run(){
		try{
			uploader.sendPendingLogs(uploader);
		}catch(Throwable th){
			LogUtil.logException(th);
		}
	}
}
