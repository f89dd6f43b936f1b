// Stand-in for AwesomeDialog's button callback (com.github.blennerSilva:AwesomeDialog, not served
// here). See AwesomeDialogBuilder.
package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces;

public interface Closure {
    void exec();
}
