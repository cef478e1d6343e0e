/*
 * Wraps one AudioService.showMessage call and its text as a Runnable, so the message is shown
 * whenever the runnable runs.
 */
package com.mivorio.dev854418.app973990;

final class AudioService_ShowMessage implements Runnable {
   final AudioService service;
   final String value;

   AudioService_ShowMessage(AudioService service, String value) {
      this.service = service;
      this.value = value;
   }

   @Override
   public final void run() {
      this.service.showMessage(this.value);
   }
}
