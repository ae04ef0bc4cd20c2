package beltavel.apps.tips;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.Toast;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Print {

	public static String canvasp="";
	public static String prevcanvasp="";
	public static String canvasporig="";
	public static boolean multic=false;
	public static boolean forcep = false;
	public static boolean usbready = true;
	private static int printableArea = 576;
	public boolean opencd = false;
    StarIOPort port = null;
    private Intent serviceIntent;
    
    
  	public void FlushPrint(Context ctx,SharedPreferences pref) {
  		  		
  		if (pref.getBoolean("printdocs", true) | forcep) {

  			forcep = false;
  		if(canvasp != null && !canvasp.equals("")) {  		

  		if (pref.getInt("justif", 1) == 1){
  			canvasp="\u001ba"+'\u0000'+canvasp;
  		}
  		if (pref.getInt("justif", 1) == 2){
  			canvasp="\u001ba"+'\u0001'+canvasp;
  		}
  		if (pref.getInt("justif", 1) == 3){
  			canvasp="\u001ba"+'\u0002'+canvasp;
  		}
  		
  		if(pref.getBoolean("pw57mm", false)){
  			if (pref.getInt("printermod", 0) == 9 | pref.getInt("printermod", 0) == 10 ){
  				canvasp="\u001bM"+'\u0001'+canvasp;
  				canvasp="\u001d!"+'\u0001'+canvasp;
  	  			
  			} else {
  				
  	  			canvasp="\u001b!"+'\u0001'+canvasp;
  			}
  		} else {
  			if (pref.getInt("printermod", 0) == 9 | pref.getInt("printermod", 0) == 10 ){
  				canvasp="\u001bM"+'\u0000'+canvasp;
  				canvasp="\u001d!"+'\u0000'+canvasp;
  	  			
  			} else {
  				
  	  			canvasp="\u001b!"+'\u0000'+canvasp;
  			}
  		}
  		
  		switch (pref.getInt("printermod", 0)) {
		case 0:
			//"ESC/POS Econet";
	  		switch (pref.getInt("printerif", 1)) {
			case 1:
				//usb
		  		if (UsbBRec.pconn == false) {  		
		  			Psetup.GetPdev(ctx,pref);
		  		} else {

		  			Psetup.flush();

		  		}
		  		break;
			case 2:
				//wifi - socket
				new PrintSock().execute(pref.getString("printerip", "192.168.1.66"),pref.getString("printerport", "9100"),canvasp);

				break;
			case 3:
				//bluetooth
		  		Toast.makeText(ctx, ctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
				break;
			}
			break;
		case 1:
			//"ESC/POS Evolution";
	  		switch (pref.getInt("printerif", 1)) {
			case 1:
				//usb
		  		Toast.makeText(ctx, ctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
		  		break;
			case 2:
				//wifi - socket
		  		new PrintSock().execute(pref.getString("printerip", "192.168.1.66"),pref.getString("printerport", "9100"),canvasp);
				break;
			case 3:
				serviceIntent = new Intent(ctx, BtService.class);
	        	ctx.startService(serviceIntent);
	  			if (pref.getBoolean("btchop", true)){
	  				serviceIntent = new Intent(ctx, BtService.class);
	  	            ctx.stopService(serviceIntent);
	  			}
				break;
			}
    		break;
		case 2:
			//"ESC/POS EVOLUTION QR";
	  		switch (pref.getInt("printerif", 1)) {
			case 1:
				//usb
		  		if (UsbBRec.pconn == false) {  		
		  			Psetup.GetPdev(ctx,pref);
		  		} else {

		  			Psetup.flush();

		  		}
		  		break;
			case 2:
				//wifi - socket
				new PrintSock().execute(pref.getString("printerip", "192.168.1.66"),pref.getString("printerport", "9100"),canvasp);

				break;
			case 3:
				//bluetooth
		  		Toast.makeText(ctx, ctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
				break;
			}
			
			break;
		case 3:
			//"STAR RASTER";
	  		switch (pref.getInt("printerif", 1)) {
			case 1:
				//usb

				ArrayList<Byte> commandData = new ArrayList<Byte>();					
		        printableArea = 576;
		        byte[] tempCommandData;
		        Byte[] tempData;	
		        
		        //Raster Data Rapid Transfer.
		        RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
		        tempCommandData = rasterDoc.BeginDocumentCommandData();
		        tempData = new Byte[tempCommandData.length];
		        CopyArray(tempCommandData, tempData);
		        commandData.addAll(Arrays.asList(tempData));
		        
		        tempCommandData = createRasterCommand(canvasp.replaceAll("\u001b(a.|!.|m|p0\nd)|\u001d(H.|k.)|\u0000", ""), 20, Typeface.BOLD); //Convert bitmap to Ras-Dat.                    
		        
		        tempData = new Byte[tempCommandData.length];
		        CopyArray(tempCommandData, tempData);
		        commandData.addAll(Arrays.asList(tempData));
		        
		        tempCommandData = rasterDoc.EndDocumentCommandData();
		        tempData = new Byte[tempCommandData.length];
		        CopyArray(tempCommandData, tempData);
		        commandData.addAll(Arrays.asList(tempData));
		        
		        tempData = new Byte[] {'\u0007'};
		        commandData.addAll(Arrays.asList(tempData));
		        
		        sendCommand(ctx, "usb:", "", commandData);
				
				
		  		break;
			case 2:
				//wifi - socket
		  		new PrintSock().execute(pref.getString("printerip", "192.168.1.66"),pref.getString("printerport", "9100"),canvasp);

				break;
			case 3:
				//bluetooth
		  		Toast.makeText(ctx, ctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
				break;
			}
			break;
		case 4:
			//"ESC/POS 51 - 85mm"; 
	  		switch (pref.getInt("printerif", 1)) {
			case 1:
				//usb
		  		if (UsbBRec.pconn == false) {  		
		  			Psetup.GetPdev(ctx,pref);
		  		} else {

		  			Psetup.flush();

		  		}
		  		break;
			case 2:
				//wifi - socket
				new PrintSock().execute(pref.getString("printerip", "192.168.1.66"),pref.getString("printerport", "9100"),canvasp);

				break;
			case 3:
				//bluetooth
		  		Toast.makeText(ctx, ctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
				break;
			}

			break;
		case 5:
			//"ESC/POS General 58mm";
	  		switch (pref.getInt("printerif", 1)) {
			case 1:
				//usb
		  		if (UsbBRec.pconn == false) {  		
		  			Psetup.GetPdev(ctx,pref);
		  		} else {

		  			Psetup.flush();

		  		}
		  		break;
			case 2:
				//wifi - socket
				new PrintSock().execute(pref.getString("printerip", "192.168.1.66"),pref.getString("printerport", "9100"),canvasp);

				break;
			case 3:
				//bluetooth
		  		Toast.makeText(ctx, ctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
				break;
			}
			
			break;
		case 6:
			//"ESC/POS General 80mm";
	  		switch (pref.getInt("printerif", 1)) {
			case 1:
				//usb
		  		if (UsbBRec.pconn == false) {  		
		  			Psetup.GetPdev(ctx,pref);
		  		} else {

		  			Psetup.flush();

		  		}
		  		break;
			case 2:
				//wifi - socket
				new PrintSock().execute(pref.getString("printerip", "192.168.1.66"),pref.getString("printerport", "9100"),canvasp);

				break;
			case 3:
				//bluetooth
		  		Toast.makeText(ctx, ctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
				break;
			}
			
			break;
		case 7:
			//"STAR Line Mode";
	  		switch (pref.getInt("printerif", 1)) {
			case 1:
				//usb
		  		Toast.makeText(ctx, ctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
		  		break;
			case 2:
				//wifi - socket
		  		Toast.makeText(ctx, ctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
				break;
			case 3:
				//bluetooth
				serviceIntent = new Intent(ctx, BtService.class);
	        	ctx.startService(serviceIntent);
	  			if (pref.getBoolean("btchop", true)){
	  				serviceIntent = new Intent(ctx, BtService.class);
	  	            ctx.stopService(serviceIntent);
	  			}
				break;
			}
			
			break;
		case 8:
			//"ESCPOS STRDEFIT";
	  		switch (pref.getInt("printerif", 1)) {
			case 1:
				//usb
		  		if (UsbBRec.pconn == false) {  		
		  			Psetup.GetPdev(ctx,pref);
		  		} else {

		  			Psetup.flush();

		  		}
		  		break;
			case 2:
				//wifi - socket
		  		Toast.makeText(ctx, ctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
				break;
			case 3:
				//bluetooth
		  		Toast.makeText(ctx, ctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
				break;
			}
			
			break;
		case 9:
			//"STAR 80MM";
	  		switch (pref.getInt("printerif", 1)) {
			case 1:
				//usb
		  		Toast.makeText(ctx, ctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
		  		break;
			case 2:
				//wifi - socket
		  		Toast.makeText(ctx, ctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
				break;
			case 3:
				//bluetooth
				serviceIntent = new Intent(ctx, BtService.class);
	        	ctx.startService(serviceIntent);
	  			if (pref.getBoolean("btchop", true)){
	  				serviceIntent = new Intent(ctx, BtService.class);
	  	            ctx.stopService(serviceIntent);
	  			}
				break;
			}
			
			break;
		case 10:
			//"STAR 2NL";
	  		switch (pref.getInt("printerif", 1)) {
			case 1:
				//usb
		  		if (UsbBRec.pconn == false) {  		
		  			Psetup.GetPdev(ctx,pref);
		  		} else {

		  			Psetup.flush();

		  		}
		  		break;
			case 2:
				//wifi - socket
				new PrintSock().execute(pref.getString("printerip", "192.168.1.66"),pref.getString("printerport", "9100"),canvasp);

				break;
			case 3:
				serviceIntent = new Intent(ctx, BtService.class);
	        	ctx.startService(serviceIntent);
	  			if (pref.getBoolean("btchop", true)){
	  				serviceIntent = new Intent(ctx, BtService.class);
	  	            ctx.stopService(serviceIntent);
	  			}
				
				break;
			}
			
			break;
		case 11:
			//"STAR 80MM NEW LINE";
	  		switch (pref.getInt("printerif", 1)) {
			case 1:
				//usb
		  		Toast.makeText(ctx, ctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
		  		break;
			case 2:
				//wifi - socket
		  		Toast.makeText(ctx, ctx.getResources().getText(R.string.ifnotsup).toString(), Toast.LENGTH_LONG).show();
				break;
			case 3:
				//bluetooth
				serviceIntent = new Intent(ctx, BtService.class);
	        	ctx.startService(serviceIntent);
	  			if (pref.getBoolean("btchop", true)){
	  				serviceIntent = new Intent(ctx, BtService.class);
	  	            ctx.stopService(serviceIntent);
	  			}
				break;
			}
			
			break;
		
		}
  		
  		final String flushed = canvasp;
  		Runnable r = new Runnable() {

  			public void run() {
  	  			if (opencd == false) {
  				if (multic) {
  					prevcanvasp=canvasporig;
  					multic = false;
  				}else prevcanvasp=flushed;

  			} else opencd=false;
  			if (canvasp.startsWith(flushed)) canvasp=canvasp.substring(flushed.length());
  		}
  		
  	};
  	new Handler().postDelayed(r, 500);
  				
  			}
  		} else {
  			// Document printing disabled: keep the text and only open the cash drawer
  			if (multic) {
  				prevcanvasp=canvasporig;
  				multic = false;
  			} else prevcanvasp=canvasp;
  			canvasp="";
  			forcep = true;
  			opencd = true;
  			opencd(ctx, pref, true);
  		}
  	}

  	public void addtext(int align, String data) {

		ArrayList<String> mydata = new ArrayList<String>();
		String bline="                                                ";
		
		switch (TIPSActivity.pcolumns) {
		case 40:
			bline="                                        ";
			break;
		case 42:
			bline="                                          ";
			break;
		case 48:
			bline="                                                ";
			break;
		}

		String lines[] = data.split("\n");
		int indent;
		for (int i = 0; i < lines.length; i++) {

			if (lines[i].length() > bline.length()) {      

				int k = (int) Math.ceil(lines[i].length() / getdvalue(""+bline.length(),1.0));
				
				for (int j = 0; j < k; j++) {
					try {
						mydata.add(lines[i].substring(bline.length() * j, bline.length() * j + bline.length()));
					} catch(IndexOutOfBoundsException e) {
						mydata.add(lines[i].substring(bline.length() * j));
					}
				}
			} else mydata.add(lines[i]);

		}

		switch (align) {
		case 1:
			for (int i=0; i<mydata.size();i++) {
				indent = (bline.length() - mydata.get(i).length()) / 2;
				mydata.set(i, bline.substring(0,indent) + mydata.get(i));
			}
			break;
		case 2:				
			for (int i=0; i<mydata.size();i++) {
				indent = (bline.length() - mydata.get(i).length());
				mydata.set(i, bline.substring(0,indent).concat(mydata.get(i)));
			}
			break;
		}   

		for (int i=0; i< mydata.size();i++) {
			canvasp=canvasp + mydata.get(i) + "\n";
		}
		}
  	
	public void clearcp() {
		
	  	while (usbready == false) {
	    }
  	
  		canvasp = "";
  		
  	}
  	
  	public void printbl(int lines) {
  		
  		for (int i=0; i<lines; i++) {
  			canvasp=canvasp + "\r\n";
  		}
  		
  	}

  	public void cutpaper(Context ctx,SharedPreferences pref,boolean cutnow) {
  		
  		switch (pref.getInt("printermod", 1)) {
		case 1:
			//"ESCPOS EVOLUTION";
			canvasp=canvasp+"\u001bm";	
			break;
		case 3:
			//"STAR RASTER";
			canvasp=canvasp+"\u001bm";				
			break;
		case 4:
			//"ESC/POS 51 - 85mm";
			canvasp=canvasp+"\u001bm";
			break;
		case 5:
			//"ESC/POS general 58mm";
			canvasp=canvasp+"\u001bm";
			break;
		case 6:
			//"ESC/POS general 80mm";
			canvasp=canvasp+"\u001bm";
			break;
		case 7:
			//"STAR Line Mode";
			canvasp=canvasp+"\u001bm";				
			break;	 		
		case 9:
			//"STAR 80MM";
			canvasp=canvasp+"\u001bm";
			break;
		}
 	
  		if (cutnow) FlushPrint(ctx, pref);
  		
  	}

  	public void opencd(Context ctx,SharedPreferences pref,boolean opennow) {
  		
  		switch (pref.getInt("printermod", 1)) {
		case 1:
			//"ESCPOS EVOLUTION";
			canvasp=canvasp + "\u001bp0"+'\n'+'d';	
			break;
		case 3:
			//"STAR RASTER";
			canvasp=canvasp + "\u001bp0"+'\n'+'d';			
			break;			
		case 4:
			//"ESC/POS 51-85mm";
			canvasp=canvasp + "\u001bp0"+'\n'+'d';
			break;			
		case 5:
			//"ESC/POS general 58mm";
			canvasp=canvasp + "\u001bp0"+'\n'+'d';;
			break;
		case 6:
			//"ESC/POS general 80mm";
			canvasp=canvasp + "\u001bp0"+'\n'+'d';
			break;
		case 7:
			//"STAR Line Mode";
			canvasp=canvasp + "\u001bp0"+'\n'+'d';			
			break;	 
		case 9:
			//"STAR 80mm";
			canvasp=canvasp + "\u001bp0"+'\n'+'d';
			break;			
  		}
  		
  		if (opennow) FlushPrint(ctx, pref);
  		
  	}
  	public void PrintBarCode(Context ctx,SharedPreferences pref,String bc,boolean prbcnow) {

  		canvasp=canvasp + "\u001b"+'a'+'\u0001';
  		canvasp=canvasp + "\u001dH"+'\u0002';
  		canvasp=canvasp + "\u001dk"+'\u0002'+bc+'\u0000';

		if (prbcnow) {
			FlushPrint(ctx,pref);
		} else {
	  		
	  		if (pref.getInt("justif", 1) == 1){
	  			canvasp=canvasp + "\u001ba"+'\u0000';
	  		}
	  		if (pref.getInt("justif", 1) == 2){
	  			canvasp=canvasp + "\u001ba"+'\u0001';
	  		}
	  		if (pref.getInt("justif", 1) == 3){
	  			canvasp=canvasp + "\u001ba"+'\u0002';
	  		}
	
		}

  	}
  	
	private int checkint(String myns) {
		
		int myNum = 0; 

		try {
		    myNum = Integer.parseInt(myns);
		} catch(NumberFormatException nfe) {
		    
		}
		return myNum;
		
	}

  	private class PrintSock extends AsyncTask<String, Void, Boolean> {

		protected Boolean doInBackground (String... pars) {

  		  try{
        	  /**Create a client socket with the host
        	  and port information.
        	  */
        	  String pip = pars[0];
        	  String pto = pars[1];

      		  int ipto = checkint(pto);
      		  
        	  Socket ppsocket = new Socket(pip,ipto);
	      	
  		      PrintWriter oStream = new PrintWriter(ppsocket.getOutputStream());
  		      oStream.print(pars[2]);
  		      oStream.close();
  		      ppsocket.close();
  		      return true;
  		      }
  		      //Catch exception
  		      catch(UnknownHostException e){
  		    	  //Catch exception if the host can not be determined.
  		      e.printStackTrace();
  		      }
  		      catch(IOException e) {
  		    	  //Catch exception if an I/O error occurs when creating the socket
  		      e.printStackTrace();
  		      }
  		   return false;
		}
  	}
  	
	
	private static void CopyArray(byte[] srcArray, Byte[] cpyArray) {

		for (int cpylen = 0; cpylen < cpyArray.length; cpylen++) {
			cpyArray[cpylen] = srcArray[cpylen];
		}			
	}
	
	private static byte[] createRasterCommand(String printText, int textSize, int bold) {

		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		
		Typeface typeface = null;
		try {
			typeface = Typeface.create(Typeface.MONOSPACE, bold);			
		}
		catch(Exception e) {
			typeface = Typeface.create(Typeface.DEFAULT, bold);
		}
		
		// Paint's token
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		paint.setLinearText(true);
		
		TextPaint textpaint = new TextPaint(paint);   
		textpaint.setLinearText(true);
		
		StaticLayout staticLayout = new StaticLayout(printText, textpaint, printableArea,
			Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		
		int height = staticLayout.getHeight();
		
		//Create bitmap
		Bitmap bitmap = Bitmap.createBitmap(staticLayout.getWidth(),  height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bitmap);
		c.drawColor(Color.WHITE);
		c.translate(0, 0);
		staticLayout.draw(c);			
		
		// convert bitmap to star raster
		StarBitmap starbitmap = new StarBitmap(bitmap, false, printableArea);
		 
		boolean heightAlign = true;
		return starbitmap.getImageRasterDataForPrinting(heightAlign);
	}	
	
	private static byte[] convertFromListByteArrayTobyteArray(List<Byte> byteList) {
		
	        byte[] byteArray = new byte[byteList.size()];

	        for (int index = 0; index < byteArray.length; index++) {
	            byteArray[index] = byteList.get(index);
	        }

	        return byteArray;
	}	
	/**
	 * Transmit Bytes Data with using Port of InterfaceType
	 */
	private static void sendCommand( Context context,String portName,String portSettings, ArrayList<Byte> byteList){
		  StarIOPort port = null;
	      try {
	    	  port = StarIOPort.getPort(portName, portSettings, 10000, context);
	    	  	try { Thread.sleep(100); } catch(InterruptedException e) {}

			  StarPrinterStatus status = port.beginCheckedBlock();
									
	    	    if (status.offline) {
	    	        throw new StarIOPortException("A printer is offline");
	    	    }		
			  byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(byteList);
	    	  port.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);
	    	  
	    	  status = port.endCheckedBlock();
				
	    	  if (status.coverOpen) {
	    	    throw new StarIOPortException("Printer cover is open");
	    	  } else if (status.receiptPaperEmpty) {
	    	    throw new StarIOPortException("Receipt paper is empty");
	    	  } else if (status.offline) {
	    	    throw new StarIOPortException("Printer is offline");
	    	  }
		    	  
	      } catch (StarIOPortException e) {
	    	  AlertDialog.Builder dialog = new AlertDialog.Builder(context);
	          dialog.setNegativeButton("Ok", null);
	          AlertDialog alert = dialog.create();
	          alert.setTitle("Failure");
	          alert.setMessage(e.getMessage());
	          alert.show();
	      }
	      finally {
	    	  if (port != null) {
	    		  try {
	    		   	  StarIOPort.releasePort(port);
	    		   } catch (StarIOPortException e) {
	    		  }
	    	  }
	      }
	}
	
	 public String[] splitInParts(String s, int partLength)
	    {
	        int len = s.length();
	        // Number of parts
	        int nparts = (len + partLength - 1) / partLength;
	        String parts[] = new String[nparts];

	        // Break into parts
	        int offset= 0;
	        for (int i = 0; i < nparts; i++){   
	        	parts[i]= s.substring(offset, Math.min(offset+partLength,len));
	        	offset+= partLength;
	        }        
	        return parts;
	    }

	public Double getdvalue(String val, Double def) {
		
		Double resp=0.0;
	
		try {
				resp=Double.parseDouble(val);
			} catch (NumberFormatException n) {
				resp=def;
			}
		
		return resp;
		
	}
}
