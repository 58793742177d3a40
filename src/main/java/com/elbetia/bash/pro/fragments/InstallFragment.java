/*
 * Drives the install screen, whose five buttons all go through one onClick switch. The install
 * button asks for confirmation and checks for root. installRooted then copies the bash asset for
 * this architecture into the app data folder and moves it into /system/xbin with su. Only when su
 * answers done does a timed progress dialog run and turn into a success alert. The shell button
 * copies the same asset, makes it executable and starts it in a terminal app through the
 * RUN_SCRIPT intent. The other buttons open the help activity, the store page or a support email.
 */
package com.elbetia.bash.pro.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elbetia.bash.pro.AppConfig;
import com.elbetia.bash.pro.R;
import com.elbetia.bash.pro.WebHelpActivity;
import com.elbetia.bash.pro.utils.DeviceUtils;
import com.elbetia.bash.pro.utils.RootChecker;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class InstallFragment extends Fragment implements View.OnClickListener {

    /**
     * Absolute data folder with a trailing slash; the binary is written to Datapath + "bash". The
     * shell strings below spell the same folder out literally, so the two must change together.
     */
    private String Datapath = "/data/data/com.elbetia.bash.pro/";


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_install, container, false);

        // Each button registers this fragment as its listener, and onClick tells them apart by
        // view id.
        RelativeLayout buttonN = (RelativeLayout) v.findViewById(R.id.btnInstall);
        buttonN.setOnClickListener(this);
        RelativeLayout buttonNX = (RelativeLayout) v.findViewById(R.id.btnBusyBoxShell);
        buttonNX.setOnClickListener(this);
        RelativeLayout buttonNC = (RelativeLayout) v.findViewById(R.id.commandsGlossary);
        buttonNC.setOnClickListener(this);
        RelativeLayout buttonNCG = (RelativeLayout) v.findViewById(R.id.btnSupport);
        buttonNCG.setOnClickListener(this);

        RelativeLayout rateButton = (RelativeLayout) v.findViewById(R.id.rateButton);
        rateButton.setOnClickListener(this);


        return v;
    }

    private String getArchitecture() {
        // Only the first three letters of os.arch count. For example "armv7l" gives "ARM", "mips"
        // gives "MIP" and "i686" gives "I68". "aarch64" gives "AAR" and "x86_64" gives "X86", and
        // they map to "ARM" and "X86", whose 32-bit binaries such devices run. A value shorter than
        // three characters makes substring throw.
        String pr = System.getProperty("os.arch").substring(0, 3).toUpperCase();
        // Stays empty for any prefix not listed, and callers then pick no asset name.
        String arcvar = "";
        if (pr.equals("ARM")) {
            arcvar = "ARM";
        } else if (pr.equals("MIP")) {
            arcvar = "MIPS";
        } else if (pr.equals("I68")) {
            arcvar = "X86";
        } else if (pr.equals("AAR")) {
            arcvar = "ARM";
        } else if (pr.equals("X86")) {
            arcvar = "X86";
        } else {
            arcvar = "";
        }
        return arcvar;
    }

    private void copyStream(InputStream in, OutputStream out)
            throws IOException {
        // Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the callers
        // close them.
        final byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Copies the bash binary into the app's data folder and runs it in Android Terminal Emulator.
     */
    public void nobox() throws InterruptedException {
        String is_arch = "";
        // os.arch does not change, so at most one of these three checks matches, giving bashARM,
        // bashMIPS or bashX86, or an empty name.
        if (getArchitecture().equals("ARM")) {
            is_arch = "bashARM";
        }
        if (getArchitecture().equals("MIPS")) {
            is_arch = "bashMIPS";
        }
        if (getArchitecture().equals("X86")) {
            is_arch = "bashX86";
        }
        String option = is_arch;

        try {
            // Any IOException while opening or copying shows the toast and returns, so nothing is
            // launched.
            InputStream is = getActivity().getAssets().open(option);
            // Make sure you close all streams.
            OutputStream os = new FileOutputStream(Datapath + "bash");
            copyStream(is, os);

            is.close();
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.operation_unsuccessful, Toast.LENGTH_LONG).show();
            return;
        }
        // to get correct permission
        try {
            // Runs chmod through plain sh, without su: mode 0755 on the data folder and on the
            // binary, so another app's process can enter the folder and run bash.
            Process localProcess = Runtime.getRuntime().exec("/system/bin/sh");
            DataOutputStream localDataOutputStream = new DataOutputStream(localProcess.getOutputStream());
            localDataOutputStream.writeBytes("chmod 0755 /data/data/com.elbetia.bash.pro ; chmod 0755 /data/data/com.elbetia.bash.pro/bash;" + "\n");
            // exit ends the shell, so its output reaches end of stream and the read loop below
            // stops.
            localDataOutputStream.writeBytes("exit\n");
            localDataOutputStream.flush();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
            char[] arrayOfChar = new char[4096];
            StringBuffer sb = new StringBuffer();
            // Drains stdout before waitFor, so the process can finish rather than block on a full
            // pipe.
            while (true) {
                int i = bufferedReader.read(arrayOfChar);
                if (i <= 0)
                    break;
                sb.append(arrayOfChar, 0, i);
            }
            bufferedReader.close();
            localProcess.waitFor();
            sb.toString();
        } catch (IOException localIOException2) {
            localIOException2.printStackTrace();
        }
        try {
            // RUN_SCRIPT is handled by a separate terminal app; when none is installed,
            // startActivity throws and the broad catch below takes over.
            Intent intentls = new Intent("jackpal.androidterm.RUN_SCRIPT");
            intentls.addCategory(Intent.CATEGORY_DEFAULT);
            // The terminal runs this as its first command: enter the data folder, add it to PATH,
            // print the bash version, then start bash through su -c.
            String bash = "cd /data/data/com.elbetia.bash.pro/ ; PATH=$PATH:/data/data/com.elbetia.bash.pro;  ./bash --version ;  su -c ./bash ";

            intentls.putExtra("jackpal.androidterm.iInitialCommand",
                    bash);
            startActivity(intentls);
        } catch (Exception e) {
            // Reached when no app accepts the RUN_SCRIPT intent. The user is then sent to the
            // store page. With no store app either, the startActivity below throws to onClick.
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Please Install \"Android Terminal Emulator\" for decaf mode to work!", Toast.LENGTH_LONG);
            toast.show();

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + "com.example.androidterminal"));
            startActivity(intent);
        }

    }

    /**
     * Places issue between a greeting and the device model and Android version from DeviceUtils,
     * and addresses the mail through the mailto Uri.
     */
    public void imail(String issue) {
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_SUBJECT, "Sample Studio | " + getString(R.string.app_name) + " Support | X+ 106");
        email.putExtra(Intent.EXTRA_TEXT, "Dear Sam,\n\nI have the following issues: "+issue+"\n\nDevice Model: " + DeviceUtils.getDeviceModel()+"\n\nAndroid Version: " + DeviceUtils.getAndroidVersion());
        email.setData(Uri.parse("mailto:developer@mail.example"));
        // FLAG_ACTIVITY_NEW_TASK starts the mail app in a task of its own.
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(email);
    }
    /**
     * Copies the bash binary for this device and installs it to /system/xbin as root.
     *
     * @return true only when su printed "done"; otherwise the failure alert is shown
     */
    public boolean installRooted() throws InterruptedException {
        String is_arch = "";
        if (getArchitecture().equals("ARM")) {
            is_arch = "bashARM";
        }
        if (getArchitecture().equals("MIPS")) {
            is_arch = "bashMIPS";
        }
        if (getArchitecture().equals("X86")) {
            is_arch = "bashX86";
        }


        String option = is_arch;
        // Stays false unless the second su run prints exactly done after trimming.
        boolean installed = false;
        // Keeps a failed copy so it can be rethrown inside the try below, where it reaches the
        // same alert as an su failure.
        IOException copyFailure = null;

        try {
            InputStream is = getActivity().getAssets().open(option);
            // Make sure you close all streams.
            OutputStream os = new FileOutputStream(Datapath + "bash");
            copyStream(is, os);

            is.close();
            os.flush();
            os.close();

        } catch (IOException e) {
            e.printStackTrace();
            copyFailure = e;
        }

// to get correct permission
        Process networkProc = null;
        try {
            if (copyFailure != null) {
                // Nothing to install: stop before su removes the installed bash, with the
                // failure alert below.
                throw copyFailure;
            }
            // The first su run only echoes root and exits, before the install command is sent. Its
            // output does not decide installed; only the second run's output does.
            networkProc = Runtime.getRuntime().exec("su");
            DataOutputStream os_network = new DataOutputStream(networkProc.getOutputStream());

            os_network.writeBytes("echo root;" + "\n");

            os_network.writeBytes("exit\n");

            os_network.flush();

// to get all output, can use any stream
            BufferedReader input = new BufferedReader(new InputStreamReader(networkProc.getInputStream()));
            char buffer[] = new char[4096];
            StringBuffer output = new StringBuffer();

            while (true) {
                int read = input.read(buffer);
                if (read <= 0) {
                    break;
                }
                output.append(buffer, 0, read);
            }

            input.close();
            networkProc.waitFor();

            // One shell line: remount / and /system read-write, remove any old bash from /sbin and
            // /system/xbin, write the copy into /system/xbin with cat, set mode 775, delete the
            // copy in the data folder, then echo done. The parts are joined with ; so each one
            // runs whatever the earlier ones returned.
            String command = "mount -o remount rw /; mount -o remount rw /system ; rm /sbin/bash ; rm /system/xbin/bash ;  cat " + Datapath + "bash > " + "/system/xbin/bash ; chmod 775 /system/xbin/bash ;  rm " + Datapath + "bash; echo done";

            Process dstProc = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(dstProc.getOutputStream());

            os.writeBytes(command + "\n");

            os.writeBytes("exit\n");

            os.flush();

// to get all output, can use any stream
            BufferedReader dstInput = new BufferedReader(new InputStreamReader(dstProc.getInputStream()));
            char dstBuffer[] = new char[4096];
            StringBuffer dstOutput = new StringBuffer();

            // Reads stdout until end of stream, which follows exit; stderr is not read, so only
            // stdout reaches the done check.
            while (true) {
                int read = dstInput.read(dstBuffer);
                if (read <= 0) {
                    break;
                }
                dstOutput.append(dstBuffer, 0, read);
            }

            dstInput.close();
            dstProc.waitFor();

            String result = dstOutput.toString();
            // trim drops the newline that echo adds, so "done\n" counts as success; any other
            // stdout text, such as an error message printed before done, makes it fail.
            if(!result.trim().equals("done")) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.operation_unsuccessful))
                        .setContentText(getString(R.string.operation_unsuccessful_text))
                        .show();
            } else {
                installed = true;
            }
        } catch (IOException e) {
            // Catches both a rethrown copy failure and any failure to start or talk to su; both
            // show the same alert and leave installed false.
            e.printStackTrace();
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.operation_unsuccessful))
                    .setContentText(getString(R.string.operation_unsuccessful_text))
                    .show();
        }


        return installed;
    }

    /**
     * Shows a yes/no warning. No cancels the dialog. Yes dismisses it and runs installRooted on
     * the calling thread, so the root commands finish before the progress dialog appears and its
     * stages are shown afterwards.
     */
    public void installx() {
        final SweetAlertDialog sd = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        sd.setTitleText(getActivity().getResources().getString(R.string.title_confirm_install_dialog))
                .setContentText(getActivity().getResources().getString(R.string.message_confirm_install_dialog))
                .setCancelText(getActivity().getResources().getString(android.R.string.no))
                .setConfirmText(getActivity().getResources().getString(android.R.string.yes))
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();

                        // Without root the error alert shows and installRooted is never called.
                        if (RootChecker.isRooted(getActivity())) {
                            boolean installed = false;
                            try {
                                installed = installRooted();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (!installed) {
                                // installRooted has shown the failure alert.
                                return;
                            }

                            // showing a progress dialog
                            final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText("Installing bash..");
                            pDialog.show();
                            // Not cancellable, so the user cannot close it while the stages play.
                            pDialog.setCancelable(false);
                            // showing progress animations
                            new CountDownTimer(3500, 700) {
                                int counter = -1;

                                @Override
                                public void onTick(long l) {
                                    counter++;
                                    switch (counter) {
                                        case 0:
                                            pDialog.setTitleText("Checking system..").getProgressHelper().setBarColor(getResources().getColor(R.color.blue_btn_bg_color));
                                            break;
                                        case 1:
                                            pDialog.setTitleText("Unpacking assets..").getProgressHelper().setBarColor(getResources().getColor(R.color.material_deep_teal_50));
                                            break;
                                        case 2:
                                            pDialog.setTitleText("Mounting system..").getProgressHelper().setBarColor(getResources().getColor(R.color.success_stroke_color));
                                            break;
                                        case 3:
                                            pDialog.setTitleText("Copying files..").getProgressHelper().setBarColor(getResources().getColor(R.color.warning_stroke_color));
                                            break;
                                        case 4:
                                            pDialog.setTitleText("Finishing install..").getProgressHelper().setBarColor(getResources().getColor(R.color.material_deep_teal_20));
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    counter = -1;
                                    // Turns the same progress dialog into a success alert whose OK
                                    // button dismisses it, rather than opening a new dialog.
                                    pDialog
                                            .setTitleText(getString(R.string.install_successful))
                                            .setContentText(getString(R.string.install_success_text))
                                            .setConfirmText(getString(android.R.string.ok))
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();
                                                }
                                            })
                                            .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                }
                            }.start();
                        } else {
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.operation_unsuccessful))
                                    .setContentText(getString(R.string.operation_unsuccessful_text))
                                    .show();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onClick(View view) {
        // Only the five ids registered in onCreateView arrive here; any other id matches no case
        // and does nothing.
        switch (view.getId()) {
            case R.id.btnInstall:
                installx();
                break;
            case R.id.commandsGlossary:
                startActivity(new Intent(getActivity(), WebHelpActivity.class));
                break;
            case R.id.rateButton:
                openPlayStore(AppConfig.packageName);
                break;
            case R.id.btnSupport:
                // Calls the no-argument imail, whose body leaves the issue line blank.
                imail();
                break;
            case R.id.btnBusyBoxShell:
                // The ActivityNotFoundException caught here comes from the store intent that nobox
                // starts when no terminal app exists; nobox handles the RUN_SCRIPT failure itself.
                try {
                    nobox();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void imail() {
        // Same subject, address and flag as imail(String), but with an empty issue line in the
        // body.
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_SUBJECT, "Sample Studio | " + getString(R.string.app_name) + " Support | X+ 106");
        email.putExtra(Intent.EXTRA_TEXT, "Dear Sam,\nI have the following issue: \n\nDevice Model: " + DeviceUtils.getDeviceModel()+"\n\nAndroid Version: " + DeviceUtils.getAndroidVersion());

        email.setData(Uri.parse("mailto:developer@mail.example"));
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(email);
    }

    /**
     * If Play Store is installed opens it with the application's page.
     * Otherwise it opens Play Store website.
     *
     * @param packageName application's package
     */
    private void openPlayStore(String packageName) {
        // Any Exception from the market: intent, not only a missing handler, falls back to the
        // https page for the same package.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
