/*
 * Lets the user manage offline maps. It lists installed map files with move and delete actions,
 * lists maps available for download with checkboxes, and downloads the ticked ones through
 * FileDownloaderService. onCreate shows the installed section first; loadDownloadableMaps then
 * fetches the remote list and rebuilds both sections into a new adapter. Ticked maps live in
 * selectedMaps, which drives the download button label and the free-space check, while download
 * events arrive through a registered DownloadReceiver and drive a progress dialog. An options menu
 * item lets the user pick the storage volume saved in AppSettings.
 */
package nz.co.zenteto.app_component.map.offline;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.zenteto.DrawableRes;
import nz.co.zenteto.FinishFilterActivity;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.NavIds;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.map.offline.tiles.OfflineTileProvider;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.ConnectivityHelper;
import nz.co.zenteto.util.EventTracker;
import nz.co.zenteto.util.FileUtil;
import nz.co.zenteto.util.filedownloader.DownloadDetails;
import nz.co.zenteto.util.filedownloader.DownloadReceiver;
import nz.co.zenteto.util.filedownloader.FileDownloaderService;
import nz.co.zenteto.util.result.Callback;
import nz.co.zenteto.util.result.Result;
import nz.co.zenteto.util.storage.StorageUtils;
import nz.co.zenteto.util.storage.StorageVolume;

/**
 * Activity to manage offline maps
 */

public class OfflineMapSettingsActivity extends FinishFilterActivity {

    private final List<OfflineMap> pendingMaps = new ArrayList<>();
    /**
     * Replaced on each successful loadDownloadableMaps; MoveMapResultCallback notifies it after a
     * move.
     */
    SectionedListAdapter adapter;
    private List<OfflineMap> downloadableMaps;
    /**
     * Created by getMoveProgressDialog on the first move and reused after that; null until then.
     */
    ProgressDialog moveProgressDialog;

    /**
     * Rebuilt by createInstalledMapsSection and by MoveMapResultCallback; InstalledMapsRenderer
     * reads rows from it by position.
     */
    List<MapFileScanner.MapFile> installedMaps;

    MapFileScanner offlineMapManager;
    /**
     * Created on the first download event by createDownloadProgressDialog, then reused for later
     * events.
     */
    private ProgressDialog downloadProgressDialog;
    private DownloadReceiver fileDownloader;
    private OfflineMapDao database;
    /**
     * Maps ticked in the downloadable section. The checkbox listener adds and removes entries, and
     * onCompleted clears the list.
     */
    private List<OfflineMap> selectedMaps = new ArrayList<>();
    private Button downloadButton;
    private Button deleteButton;
    /**
     * Holds the installed section first and, after a successful load, the downloadable section
     * second; loadDownloadableMaps clears it before rebuilding.
     */
    private List<SectionedListAdapter.Section<?>> sections = new ArrayList<>();
    /**
     * Set when the storage dialog opens, to the volume matching the saved location, and again on
     * each tap in that dialog; it keeps its value between openings.
     */
    private StorageVolume selectedStorage;
    /**
     * Renderer to draw headers for map sections
     */
    private SectionedListAdapter.HeaderRenderer headerRenderer = new SectionedListAdapter.HeaderRenderer() {
        @Override
        public View getView(SectionedListAdapter.Section section, View convertView, ViewGroup parent) {
            View headerView = getLayoutInflater().inflate(LayoutRes.category_list_group_heading, parent, false);
            ((TextView) headerView.findViewById(ResourceIds.tvCategoryListGroupHeading)).setText(section.getTitle());
            return headerView;
        }
    };
    /**
     * Renderer to draw section content for installed (downloaded) maps
     */
    private SectionedListAdapter.ItemRenderer<MapFileScanner.MapFile> installedMapsRenderer = new InstalledMapsRenderer(this);

    /**
     * Renderer to draw section content for downloadable maps
     */
    private SectionedListAdapter.ItemRenderer<OfflineMap> downloadableMapsRenderer = new SectionedListAdapter.ItemRenderer<OfflineMap>() {
        @Override
        public View getView(SectionedListAdapter.Section<OfflineMap> section, int position, View convertView, ViewGroup parent) {
            View rowView = getLayoutInflater().inflate(LayoutRes.row_offline_map_resource, parent, false);
            // Unlike the installed renderer, items come straight from the section, so position
            // indexes downloadableMaps.
            final OfflineMap map = section.getItems().get(position);

            TextView name = (TextView) rowView.findViewById(ResourceIds.tvName);
            name.setText(map.getName());


            TextView downloadStatus = (TextView) rowView.findViewById(ResourceIds.tvDownloadStatus);
            downloadStatus.setVisibility(View.VISIBLE);
            downloadStatus.setText("Download Size: " + StorageUtils.formatBytes(map.getDownloadSize()) + " | File Size: " + StorageUtils.formatBytes(map.getFileSize()));

            final CheckBox checkBox = (CheckBox) rowView.findViewById(ResourceIds.cbDownload);

            // The tick is restored before the listener is attached, so rebuilding a row for an
            // already selected map does not add it to selectedMaps a second time.
            checkBox.setChecked(selectedMaps.contains(map));

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        selectedMaps.add(map);
                    } else {
                        selectedMaps.remove(map);
                    }
                    updateDownloadButton();
                }
            });
            // Tapping anywhere on the row toggles the checkbox, which then fires the listener
            // above.
            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

            return rowView;
        }


        @Override
        public View getEmptyView(SectionedListAdapter.Section<OfflineMap> section, View convertView, ViewGroup parent) {
            View rowView = getLayoutInflater().inflate(LayoutRes.row_simple_text, parent, false);
            TextView name = (TextView) rowView.findViewById(ResourceIds.tvText);
            name.setText(StringResources.offline_map_empty);
            return rowView;
        }
    };

    /**
     * Deletes the file of an installed map and removes its record
     */
    final void deleteInstalledMap(final MapFileScanner.MapFile mapFile) {
        // getFile or prepareDelete may throw FileNotFoundException. In that case the record is
        // dropped and the list reloaded, with no toast.
        try {
            File file = mapFile.getFile();
            // Runs when the delete task finishes. Only on success is the database record removed,
            // the list reloaded and the deletion logged to EventTracker and Firebase Analytics.
            Callback callback = new Callback() {
                @Override
                public <E> void onResult(Result<E> result) {
                    // Defaults to the failure text, so a failed result still gets a toast naming
                    // the map.
                    String text = getString(StringResources.maps_deleted_fail);
                    if (result.isSuccess()) {
                        database.deleteMap(mapFile.getId());
                        text = getString(StringResources.maps_deleted);
                        // Reloading rebuilds both sections, so the deleted map drops out of the
                        // installed section.
                        loadDownloadableMaps();
                        EventTracker.logMapName(OfflineMapSettingsActivity.this, "offline_map_deleted", mapFile.getDisplayName());
                        Bundle bundle = new Bundle();
                        bundle.putString("category", "map");
                        bundle.putString("map_name", mapFile.getDisplayName());
                        FirebaseAnalytics.getInstance(OfflineMapSettingsActivity.this).logEvent("map_offline_deleted", bundle);
                    }
                    Toast.makeText(OfflineMapSettingsActivity.this, text + " " + mapFile.getDisplayName(), Toast.LENGTH_LONG).show();
                    pendingMaps.clear();
                }
            };
            FileUtil.FileActionTask fileTask = new FileUtil.FileActionTask(callback);
            fileTask.prepareDelete(file);
            fileTask.execute();
        } catch (FileNotFoundException e) {
            // The file is already gone, only the record is left
            database.deleteMap(mapFile.getId());
            loadDownloadableMaps();
        }
    }

    /**
     * Launches delete progress dialog and triggers task to remove default device storage location folder and all contents
     */
    private void deleteTileMaps() {

        // Does nothing unless offline tiles are supported. setupDeleteButton hides its button in
        // that case, but the download confirmation also calls this method.
        if (MapProviderFactory.isOfflineSupported(this)) {
            try {
                // Targets the whole tile map directory given by OfflineTileProvider, not a single
                // map file.
                File file = new File(OfflineTileProvider.getMapDirectory(this));
                Callback callback = new Callback() {
                    @Override
                    public <E> void onResult(Result<E> result) {
                        String text = getString(StringResources.maps_deleted_fail);
                        if (result.isSuccess()) {
                            // This is the tiles package's OfflineMapDao, fully qualified because
                            // the same simple name here is the type of the database field; its
                            // records are cleared only after the folder delete succeeds.
                            new nz.co.zenteto.app_component.map.offline.tiles.OfflineMapDao(OfflineMapSettingsActivity.this).deleteAll();
                            text = getString(StringResources.maps_deleted);
                            loadDownloadableMaps();
                        }
                        Toast.makeText(OfflineMapSettingsActivity.this, text, Toast.LENGTH_LONG).show();
                    }
                };
                FileUtil.FileActionTask fileTask = new FileUtil.FileActionTask(callback);
                fileTask.prepareDelete(file);
                fileTask.execute();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(OfflineMapSettingsActivity.this, getString(StringResources.maps_deleted_fail), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Start the download of selected maps
     */
    private void downloadSelectedMaps() {

        // Any failure while building the list is printed and reported to the user, and no
        // download starts.
        try {
            List<DownloadDetails> detailsList = new ArrayList<>();
            // Builds one DownloadDetails per selected map, and all of them go to the service in a
            // single intent; an empty selection would start the service with an empty list.
            for (OfflineMap map : selectedMaps) {
                // Create download descriptor for service
                DownloadDetails details = new DownloadDetails<>(map, map.getName(), map.getUrl());
                // Both the unpack directory and the download directory are the map directory from
                // MapFileScanner.
                String unpackDir = MapFileScanner.getMapDirectory(OfflineMapSettingsActivity.this);
                details.setUnpackDir(unpackDir);
                details.setDirectory(MapFileScanner.getMapDirectory(OfflineMapSettingsActivity.this));
                // The Handler is created on the calling thread, which is the UI thread when this
                // runs from a dialog button.
                details.setReceiver(new DownloadResultReceiver(new Handler()));
                detailsList.add(details);
            }
            // double check connectivity
            if (ConnectivityHelper.isConnected(this)) {
                Intent intent = new Intent(this, FileDownloaderService.class);
                // The cast selects an extra overload that accepts the list, and it holds because
                // detailsList is created as an ArrayList above.
                intent.putExtra("download_details", (ArrayList<DownloadDetails>) detailsList);
                startService(intent);
            } else {
                Toast.makeText(this, StringResources.dowload_failed, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, StringResources.dowload_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the download size of selected maps in bytes
     */
    private long getSelectedDownloadBytes() {
        // Sums over selectedMaps and gives 0 when nothing is ticked; for example, maps of 30 MB
        // and 45 MB give 75 MB.
        long sum = 0;
        for (OfflineMap map : selectedMaps) {
            sum += map.getDownloadSize();
        }
        return sum;
    }

    private String getSelectedDownloadSizeText() {
        // Formatter.formatFileSize turns the byte count into short text with units for display.
        return Formatter.formatFileSize(this, getSelectedDownloadBytes());
    }

    private String getSelectedFileSizeText() {
        return Formatter.formatFileSize(this, getSelectedFileBytes());
    }

    /**
     * Returns the size of selected maps in bytes
     */
    private long getSelectedFileBytes() {
        long sum = 0;
        for (OfflineMap map : selectedMaps) {
            sum += map.getFileSize();
        }
        return sum;
    }

    /**
     * Creates a section for maps that have already been downloaded
     */
    private SectionedListAdapter.Section<MapFileScanner.MapFile> createInstalledMapsSection() {

        // The scan result array is copied into a new mutable ArrayList, and that same list object
        // is handed to the section.
        installedMaps = new ArrayList<>(Arrays.asList(offlineMapManager.getMaps(this, true)));
        return new SectionedListAdapter.Section<>(getResources().getString(StringResources.maps_downloaded), headerRenderer, installedMaps, installedMapsRenderer);
    }

    private MaterialAlertDialogBuilder createDialogBuilder(String title, String message, int icon) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

        builder.setTitle(title);
        // A null message leaves the dialog without one; the title may also be null, as in the
        // download confirmation.
        if (message != null)
            builder.setMessage(message);
        builder.setIcon(icon);
        return builder;
    }

    /**
     * Creates a FileDownloader instance
     */
    private void initFileDownloader() {
        // The listener drives one shared progress dialog. onStarted, onProgress and onUnpacking
        // create the dialog if needed and show it, while onFailed and onCompleted dismiss it.
        fileDownloader = new DownloadReceiver(this, new DownloadReceiver.DownloadListener() {
            @Override
            public void onFailed(DownloadDetails details) {
                if (downloadProgressDialog != null) {
                    downloadProgressDialog.dismiss();
                }
                // Let the user know the download failed
                Toast.makeText(getApplicationContext(), StringResources.dowload_failed, Toast.LENGTH_LONG).show();


            }

            @Override
            public void onUnpacking(DownloadDetails details) {
                if (downloadProgressDialog == null) {
                    createDownloadProgressDialog();
                }
                // The unpack message is set on every unpacking event.
                downloadProgressDialog.setMessage(getString(StringResources.unzip) + ": " + details.getDescription() + " " + details.getCountLabel());
                downloadProgressDialog.show();
                downloadProgressDialog.setProgress(details.getProgress());
            }

            @Override
            public void onProgress(DownloadDetails details) {
                if (downloadProgressDialog == null) {
                    createDownloadProgressDialog();
                    // The message is set only when onProgress itself creates the dialog, so later
                    // progress events keep whatever message onStarted or onUnpacking last set.
                    downloadProgressDialog.setMessage(String.format(getResources().getString(StringResources.map_download_message), details.getDescription() + " " + details.getCountLabel()));
                }
                downloadProgressDialog.show();
                downloadProgressDialog.setProgress(details.getProgress());
            }

            @Override
            public void onStarted(DownloadDetails details) {
                if (downloadProgressDialog == null) {
                    createDownloadProgressDialog();
                }
                downloadProgressDialog.setMessage(String.format(getResources().getString(StringResources.map_download_message), details.getDescription() + " " + details.getCountLabel()));
                downloadProgressDialog.show();
            }

            @Override
            public void onCompleted(DownloadDetails details) {
                if (downloadProgressDialog != null) {
                    downloadProgressDialog.dismiss();
                }
                // Reloading refreshes the installed section so it includes the newly unpacked map.
                loadDownloadableMaps();

                // Clear the selected maps to download
                selectedMaps.clear();
                // With selectedMaps now empty, this disables the button and removes the count and
                // size from its label.
                updateDownloadButton();

            }
        });
        // The receiver stays registered until onDestroy, or until the user cancels the progress
        // dialog.
        fileDownloader.register();
    }

    private void createDownloadProgressDialog() {
        downloadProgressDialog = new ProgressDialog(this);
        // Horizontal style shows a bar that setProgress fills from each event's progress value.
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancelling the dialog unregisters the receiver, so this screen stops getting download
        // events from then on.
        downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Stop receiving download updates
                if (fileDownloader != null) {
                    fileDownloader.unregister();
                }
            }
        });
    }

    /**
     * Loads the list of downloadable maps and rebuilds the list sections
     */
    private void loadDownloadableMaps() {
        // Runs OfflineMapListTask and handles its result; the loading indicator is hidden on both
        // success and failure.
        new OfflineMapListTask(this, new OfflineMapListTask.Callback() {
            @Override
            public void onResult(Result<List<OfflineMap>> result) {
                findViewById(ResourceIds.pbLoading).setVisibility(View.GONE);
                if (result.isSuccess()) {

                    // In case this method is re-called, start by clearing out all maps
                    sections.clear();

                    // Add install maps section
                    sections.add(createInstalledMapsSection());

                    // Update view with maps section
                    downloadableMaps = result.getValue();
                    // The downloadable section is added second, after the installed section, which
                    // was rebuilt and rescanned just above.
                    SectionedListAdapter.Section section = new SectionedListAdapter.Section<>(getString(StringResources.maps_download_available), headerRenderer,
                            downloadableMaps,
                            downloadableMapsRenderer);
                    sections.add(section);
                    // An empty download list also shows the error view with the same empty-state
                    // text that the section's empty row uses.
                    if (downloadableMaps.size() == 0) {
                        findViewById(ResourceIds.tverror).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(ResourceIds.tverror)).setText(StringResources.offline_map_empty);
                    }
                    ListView tileSources = (ListView) findViewById(ResourceIds.lvTileSources);
                    // A new adapter is set on every load instead of notifying the old one, and the
                    // adapter field is replaced so later moves notify the adapter in use.
                    adapter = new SectionedListAdapter(OfflineMapSettingsActivity.this, sections);
                    tileSources.setAdapter(adapter);
                } else {
                    // On failure the error view is shown with its current text, and the sections
                    // and adapter already on screen are left unchanged.
                    findViewById(ResourceIds.tverror).setVisibility(View.VISIBLE);
                }
            }
        }).execute();
    }

    /**
     * Configures click listener for button to delete default storage provider
     * offline data
     * <p/>
     * Shows a confirmation dialog which calls deleteTileMaps if selected
     */
    private void setupDeleteButton() {
        deleteButton = (Button) findViewById(ResourceIds.btDeleteMaps);

        // The button is shown only when offline tiles are supported.
        if (MapProviderFactory.isOfflineSupported(this)) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    String title = (getString(StringResources.delete) + " " + getString(StringResources.map));
                    String message = getString(StringResources.offline_maps_delete_confirmation);
                    MaterialAlertDialogBuilder builder = createDialogBuilder(title, message, DrawableRes.menu_icon_20005);
                    // The buttons are set on the created AlertDialog rather than on the builder,
                    // and each handler dismisses the dialog explicitly.
                    final AlertDialog dialog = builder.create();

                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(StringResources.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    deleteTileMaps();
                                }
                            });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringResources.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }

    }

    /**
     * Configures click listener for download button
     * <p/>
     * Shows a confirmation dialog which calls downloadSelectedMaps if selected
     * If using cellular data, shows a message to warn the user data charges
     * may apply
     */
    private void setupDownloadButton() {
        downloadButton = (Button) findViewById(ResourceIds.btDownload);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String cellMessage = "";
                // On a cellular connection, the warning text goes in front of the confirmation
                // message.
                if (ConnectivityHelper.getConnectionType(OfflineMapSettingsActivity.this, false).equals(ConnectivityHelper.networkCellular)) {
                    cellMessage = getResources().getString(StringResources.download_connection_info);
                }
                // Example: for maps with download sizes of 30 MB and 45 MB, the first part is
                // download_confirmation filled with the formatted 75 MB total, followed by the
                // storage size text in parentheses and a newline.
                String confirmationMessage = cellMessage + String.format(getResources().getString(StringResources.download_confirmation), getSelectedDownloadSizeText()) + " (" + String.format(getResources().getString(StringResources.download_storage_size), getSelectedFileSizeText()) + ")\n";

                // When offline tiles are supported, the offline_map_delete_tile_map line is
                // appended after the question.
                if (MapProviderFactory.isOfflineSupported(OfflineMapSettingsActivity.this)) {
                    confirmationMessage = confirmationMessage + getResources().getString(StringResources.are_you_sure) + "\n" + getResources().getString(StringResources.offline_map_delete_tile_map);
                } else {
                    confirmationMessage = confirmationMessage + getResources().getString(StringResources.are_you_sure);
                }

                MaterialAlertDialogBuilder builder = createDialogBuilder(null, confirmationMessage, DrawableRes.menu_icon_20005);
                final AlertDialog dialog = builder.create();

                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(StringResources.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // OK first calls deleteTileMaps, which does nothing without
                                // offline support, and then runs the storage check that may start
                                // the download.
                                deleteTileMaps();
                                startDownloadWithStorageCheck();
                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringResources.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });
    }

    /**
     * Returns the progress dialog shown while a map is moved, created on first use
     */
    final ProgressDialog getMoveProgressDialog(String message) {
        // The dialog is built once and reused, and only its message changes per call. The user
        // cannot cancel it, so the shown code closes it only from MoveMapResultCallback.
        if (moveProgressDialog == null) {

            moveProgressDialog = new ProgressDialog(this);
            moveProgressDialog.setCancelable(false);
            moveProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            moveProgressDialog.setProgress(0);
            moveProgressDialog.setMax(100);
        }
        moveProgressDialog.setMessage(message);
        return moveProgressDialog;

    }

    /**
     * Checks the map storage before starting the download, asking the user if space may be short
     */
    private void startDownloadWithStorageCheck() {
        String path = MapFileScanner.getMapDirectory(this);
        // There are three outcomes: unwritable storage shows an info dialog and nothing is
        // downloaded; enough free space starts the download at once; otherwise the user is warned
        // and may still download by pressing OK.
        if (!StorageUtils.isMountedWritable(path)) {
            MaterialAlertDialogBuilder helpBuilder = createDialogBuilder(getResources().getString(StringResources.info), getResources().getString(StringResources.download_inaccessible_storage), DrawableRes.ic_error);
            final AlertDialog dialog = helpBuilder.create();
            dialog.show();
        } else if (StorageUtils.getAvailableBytes(MapFileScanner.getMapDirectory(this)) >= getSelectedDownloadBytes() + getSelectedFileBytes()) {
            downloadSelectedMaps();
        } else {
            MaterialAlertDialogBuilder builder = createDialogBuilder(getResources().getString(StringResources.info), getResources().getString(StringResources.download_storage), DrawableRes.menu_icon_20005);
            AlertDialog dialog = builder.create();

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(StringResources.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            downloadSelectedMaps();
                        }
                    });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringResources.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Updates the text label for the download button based on number of selected maps and
     * the summed download size
     * Also updates the button's enabled state
     */
    private void updateDownloadButton() {
        downloadButton.setEnabled(selectedMaps.size() > 0);
        // Example: with two maps totalling 75 MB, the placeholder gets " 2 - 75 MB"; with none it
        // gets an empty string, and the line above disables the button.
        if (selectedMaps.size() == 0) {
            downloadButton.setText(String.format(getResources().getString(StringResources.download_button), ""));
        } else {
            downloadButton.setText(String.format(getResources().getString(StringResources.download_button), (" " + selectedMaps.size() + " - " + getSelectedDownloadSizeText())));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_offline_map_settings);
        Toolbar toolbar = (Toolbar) findViewById(ResourceIds.tbToolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The update note is shown only when offline tiles are supported, like the delete button.
        if (MapProviderFactory.isOfflineSupported(this)) {
            findViewById(ResourceIds.mapsUpdateInfoTv).setVisibility(View.VISIBLE);
        } else {
            findViewById(ResourceIds.mapsUpdateInfoTv).setVisibility(View.GONE);
        }
        database = new OfflineMapDao(this);
        offlineMapManager = new MapFileScanner();
        // The receiver is registered before any download can start, and onDestroy unregisters it.
        initFileDownloader();

        // A missing or empty storage setting defaults to the primary volume's path, so the storage
        // dialog has a path to pre-check against.
        if (AppSettings.getMapStorageLocation(this) == null || AppSettings.getMapStorageLocation(this).isEmpty()) {
            AppSettings.setMapStorageLocation(this, StorageUtils.getPrimaryVolume(this).getPath());
        }
        // Add installed maps
        sections.add(createInstalledMapsSection());

        // Initial setup with only installed maps
        ListView tileSources = (ListView) findViewById(ResourceIds.lvTileSources);
        // Installed maps appear at once; loadDownloadableMaps later replaces this adapter with one
        // that holds both sections.
        adapter = new SectionedListAdapter(this, sections);
        tileSources.setAdapter(adapter);

        loadDownloadableMaps();

        // downloadButton is assigned only here, and updateDownloadButton, which runs on checkbox
        // changes and in onCompleted, depends on it.
        setupDownloadButton();
        setupDeleteButton();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Below KitKat no menu is inflated, so the storage location item is not offered there,
        // just as the row move icon is not.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(NavIds.offline_maps, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clean up fileDownloader receiver
        fileDownloader.unregister();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The superclass result is ignored, and true is returned for every item.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == ResourceIds.menu_settings) {

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(this.getResources().getString(StringResources.storage_choose_location));

            final List<StorageVolume> volumes = StorageUtils.getAllVolumes(this);

            // Stays -1, with nothing pre-checked, when no volume path equals the saved location
            // ignoring case.
            int checkedItem = -1;
            String[] allVolumes = new String[volumes.size()];

            for (int i = 0; i < volumes.size(); i++) {

                //setting volume name
                allVolumes[i] = volumes.get(i).getDisplayName();
                //check already selected storage is in the list and set the checked position
                if (volumes.get(i).getPath().equalsIgnoreCase(AppSettings.getMapStorageLocation(this))) {
                    //set selected storage
                    selectedStorage = volumes.get(i);
                    checkedItem = i;
                }
            }

            builder.setSingleChoiceItems(allVolumes, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //one item chosen
                    selectedStorage = volumes.get(which);
                }
            });

            builder.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // selectedStorage may still hold a volume from an earlier opening of this
                    // dialog, so pressing OK with no match and no tap saves that earlier choice;
                    // if it was never set, the setting is left unchanged.
                    if (selectedStorage != null) {
                        AppSettings.setMapStorageLocation(OfflineMapSettingsActivity.this, selectedStorage.getPath());
                    }
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        return true;
    }

}
