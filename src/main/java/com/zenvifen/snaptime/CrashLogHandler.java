/*
 * Uncaught-exception handler that writes only the exception's class name, with no message or
 * stack, to the private file snaptime_log.txt, replacing its earlier contents. It then passes the
 * same thread and exception to the activity's stored default handler, so normal crash handling
 * still takes place. Any error while writing is ignored.
 */
package com.zenvifen.snaptime;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

class CrashLogHandler implements Thread.UncaughtExceptionHandler
{
  final SnapTime snapTime;
	
	CrashLogHandler(SnapTime snapTime)
	{
    this.snapTime = snapTime;
	}

  @Override
  public void uncaughtException(Thread thread, Throwable ex)
  {
    ex.printStackTrace();
    FileOutputStream os = null;
    try
    {
      os = snapTime.openFileOutput("snaptime_log.txt", Context.MODE_PRIVATE);
      os.write(ex.getClass().getName().getBytes());
      os.flush();
      os.close();
    }
    catch (RuntimeException re)
    {
    }
    catch (IOException e1) 
    {
    }
    catch(Exception e)
    {
    }
    finally
    {
      if(os != null)
      {
        try
        {
          os.close();
        }
        catch(IOException ioe)
        {
        }
      }
    }
    snapTime.defaultExceptionHandler.uncaughtException(thread, ex);
  }
}
