/*
 * Maps an action type to a dialog: 10001 gives the bottom dialog, 2 gives the single-picture
 * dialog, and every other type gives VerDownloadDialogImpl.
 */
package com.telveza.internal.action;

public class DialogCreator {

    public static IActionDialog getDialog(int actionType) {
        switch (actionType) {
            case 10001:
                return new WalkBottomDialog();
            case 2:
                return new SinglePicDialog();
        }
        return new VerDownloadDialogImpl();
    }
}
