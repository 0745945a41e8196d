/*
 * Moves or deletes files on a background thread and reports the outcome to a Callback. A
 * FileActionTask is built with a listener and set up by one prepare call before it is executed.
 * doInBackground runs the chosen private helper and wraps its boolean in a Result, and
 * onPostExecute passes that Result to the listener on the main thread. A move copies the file into
 * a map folder under the target path and then deletes the source. A delete removes directory
 * contents depth first. deleteFile is a separate helper that runs synchronously.
 */
package nz.co.zenteto.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import nz.co.zenteto.app_component.map.offline.MapFileScanner;
import nz.co.zenteto.dao.FileHelper;
import nz.co.zenteto.util.result.Callback;
import nz.co.zenteto.util.result.Result;

public class FileUtil {


    /**
     * Call prepareDelete or prepareMove before execute; if neither is called, action stays null
     * and the Result reports failure.
     */
    public static class FileActionTask extends AsyncTask<Void, Integer, Result> {

        private File file;
        private String targetName;
        private Callback listener;
        private FileAction action;

        public void prepareDelete( File file ) {
            this.action = FileAction.ACTION_DELETE;
            this.file = file;
        }


        /**
         * The file keeps its name and lands in to + MapFileScanner.MAP_FOLDER, so to is a base
         * path, not the final file path.
         */
        public void prepareMove( File file, String to ) {
            this.action = FileAction.ACTION_MOVE;
            this.targetName = to;
            this.file = file;
        }

        public FileActionTask( Callback listener ) {
            this.listener = listener;
        }

        private enum FileAction {
            ACTION_DELETE, ACTION_MOVE
        }

        @Override
        protected Result doInBackground( Void... voids ) {
            Log.d( "fileactionasync", "starting task" );
            Result result = new Result<>();
            // Starts as failure, so an unset action still returns a defined result.
            result.setSuccess(false);

            if( this.action == FileAction.ACTION_MOVE) {
                result.setSuccess(moveFile( this.file, targetName));
            }else if(this.action == FileAction.ACTION_DELETE) {
                result.setSuccess(deleteRecursively( file ));
            }

            return result;
        }

        @Override
        protected void onPostExecute( Result result ) {
            Log.d( "fileactionasync", "compleeted task" );
            // With no listener the Result is simply dropped.
            if (listener != null) {
                listener.onResult( result );
            }
            super.onPostExecute( result );
        }
    }

    private static boolean moveFile( File source, String to ) {
        String sourceFileName = source.getName();
        // Joined by plain concatenation, so any separator between to and the folder must come from
        // the arguments or the constant.
        String toDirName = to +  MapFileScanner.MAP_FOLDER;

        try {
            File toDir = new File( toDirName);
            // Creates the whole missing directory chain before the output stream is opened.
            if( !toDir.exists() ) {
                toDir.mkdirs();
            }

            InputStream in = new FileInputStream( source );
            try {
                OutputStream out = new FileOutputStream( toDirName + File.separator + sourceFileName );
                try {
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    byte[] buf = new byte[ 1024 ];
                    int len;
                    while( ( len = in.read( buf ) ) != -1 ) {
                        out.write( buf, 0, len );
                    }
                    out.flush();
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }


            // The source is deleted only after the copy is written and both streams are closed; if
            // the copy throws, the source stays and false is returned.
            return source.delete();
        } catch( FileNotFoundException e ) {
            e.printStackTrace();
            return false;
        }catch( Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Children are deleted first because File.delete only removes empty directories; the first
     * failure stops the walk and returns false, leaving the remaining entries in place.
     */
    private static boolean deleteRecursively( File folder ) {
        if( folder.isDirectory() ) {
            File[] contents = folder.listFiles();
            for( File child : contents ) {
                boolean success = deleteRecursively( child );
                if( !success ) {
                    return false;
                }
            }
        }
        return folder.delete();
    }

    /**
     * Runs on the caller's thread; a path whose file does not exist is a no-op, and the delete
     * result is ignored.
     */
    public static void deleteFile( String path ) {
        File file = FileHelper.fromPath( path );
        if( file.exists() ) {
            file.delete();
        }
    }


}
