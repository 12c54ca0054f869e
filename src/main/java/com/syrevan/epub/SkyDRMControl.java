/*
 * Opens an EPUB for reading by starting a local server on a random port over the book's directory
 * and content provider, then parsing the book through that server. openFile splits or takes the
 * path, and mainProcess builds a fresh Book, restarts the server and runs a LoadTask. It then
 * waits until the book reports it is loaded. After that, the spine getters read file counts and
 * full paths from the loaded Book, and closeFile or destroy drops the Book and stops the server.
 */
package com.syrevan.epub;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;

public class SkyDRMControl{

	public Book book;
	public  int code;
	public  int bookCode;
	/**
	 * Return slots set to -1 here and not read by any code in this class.
	 */
	public int res0 = -1;
	public int res1 = -1;
	public int res2 = -1;
	boolean providerMode=false;
	public String fileName = new String();
	Context context;
	


	private LocalServer l;	
	private ContentProvider cp;
	private  String directory = "";
	private  Handler h;
	int port;
	
	public SkyDRMControl(){
		
	}
	public SkyDRMControl(Context context){
		this.context = context;		
	}
	/**
	 * Parses the book's core XML through the local server on the current port; any exception is
	 * printed and rethrown to the caller.
	 */
	final void loadCoreEpub() 
	{
		try {
			logDebug("loadEpub()");

			book.parseCoreXML(this.port);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	private void logDebug(String message) {
		if(Setting.isDebug()) {
			Log.w("Epub", message);
		}
	}
	/**
	 * Synchronized so only one open runs at a time. Blocks until book.loaded is set, and returns
	 * true only if the spine has entries. A new Book is created on each open, with its file name and
	 * base directory set.
	 */
	private synchronized boolean mainProcess(String fileName,String baseURL,ContentProvider cp,boolean providerMode) {
		logDebug("mainProcess for ContentProvider");
		this.providerMode = providerMode;
				
		// A new random port is chosen on every open; the server and the Book parsers both use it.
		this.port = Setting.getRandomPort();			
		this.fileName = fileName;
		if(context!=null){
			this.book = new Book(context);				
		}else{
			this.book = new Book();
		}
		this.book.fileName = fileName;
		this.book.baseDirectory = baseURL;
		logDebug("startServer");
		// Stopping first releases any server left from an earlier open before a new one is created
		// on the new port.
		stopServer();
		startServer(baseURL,cp);
		// startServer sets the server to null on any failure, so the open is abandoned before any
		// parsing starts.
		if(this.l==null) return false;
		logDebug("LoadTask.execute()");
		//execute LoadTask 
		boolean started = false;
		try{
			new LoadTask(this).execute(null, null, null);					
			started = true;
		}catch(Exception e){
			started = false;
			return false;
		}
		
		if(started){
			// Polls every 10 ms until the load work sets book.loaded.
			while(!book.loaded){
				try{
					Thread.sleep(10);
				}catch(Exception e0){
					
				}
			}				
			if(book.spine!=null) this.book.spine.size();	
			if(book.spine!=null&&book.spine.size()!=0){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	final void loadEpubXml() 
	{
		try {
			logDebug("loadEpub2()");

			book.parseXML(this.port);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	public void closeFile(){	
		this.book = null;
		this.directory = "";
		this.fileName = "";
		stopServer();
	}	
	public void destroy(){		
		this.book = null;		
		stopServer();
	}
	public String getBaseURL(){
		if(this.book==null) return null;
		else return this.book.ePubPath;
	}
	public Book getBook(){
		return this.book;
	}
	/**
	 * Returns the number of spine entries, or -1 when no book or spine is present.
	 */
	public int getNumberOfFiles(){
		int number = -1;
		if(this.book!=null&&book.spine!=null){
			number = this.book.spine.size();
		}
		return number;
	}
	public String getURL(){
		String url = null;
		if(this.book!=null&&book.spine!=null){
			url = ((ItemRef)this.book.spine.get(0)).fullPath;
		}
		return url;
	}
	/**
	 * Returns null for an index outside 0 to size-1 instead of throwing.
	 */
	public String getURL(int i){
		String url = null;
		if(this.book!=null&&book.spine!=null&&i<this.book.spine.size()&&i>=0){
			url = ((ItemRef)this.book.spine.get(i)).fullPath;
		}
		return url;
	}
	public boolean hasSingleFile(){
		if(this.book!=null&&book.spine!=null&&this.book.spine.size()==1){
			return true;
		}else{
			return false;
		}
	}
	public boolean openFile(String s) {
		this.setBookPath(s);
		boolean succeed = mainProcess(fileName,directory,this.cp,false);
		return succeed;
	}	
	public boolean openFile(String fileName,String baseURL) {
		this.fileName = fileName;
		this.directory = baseURL;
		boolean succeed = mainProcess(fileName,baseURL,this.cp,false);
		return succeed;
	}
	/**
	 * Splits at the last separator: "/sdcard/books/a.epub" gives file name "a.epub" and directory
	 * "/sdcard/books". With no separator, pos is -1 and substring(0, -1) throws before either
	 * field is assigned, so both keep their old values.
	 */
	public void setBookPath(String s){
		try{
			int pos = s.lastIndexOf(File.separator);
			String fName = s.substring(pos+1);
			String baseURL = s.substring(0,pos);
			this.fileName = fName;
			this.directory = baseURL;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setContentProvider(ContentProvider cp){		
		this.cp = cp;
	}
	public void startServer(String baseURL,ContentProvider cp){
		try{			
			// Drops one trailing slash, so "/sdcard/books/" is passed on as "/sdcard/books".
			if(baseURL.endsWith("/")){
				int length = baseURL.length();
				baseURL = baseURL.substring(0,length-1);
			}
			// The class check reads the field set by setContentProvider, while the server is given
			// the cp argument.
			if(this.cp.getClass()==SkyProvider.class){
				((SkyProvider)this.cp).setContext(this.context);
			}
			this.l=new LocalServer(port, this.h, baseURL,cp,null);
			this.l.start();
		}catch(Exception e){
			Log.w("EPub","error in startServer "+e.getMessage());
			this.l=null;
		}
	}
	public void stopServer(){
		if(this.l!=null){
			this.l.stop();
			this.l=null;
		}
	}
}
