/*
 * Routes taps from the connection list adapter to the activity. Selecting a connection opens the
 * contact dialog, and the details action expands the header and starts loading a page for that
 * person through the presenter.
 */
package com.pelteza.people.connections;

class ConnectionsByPersonConnectionButtonListener implements CloudConnectionListAdapter.ButtonListener {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonConnectionButtonListener(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectionSelected(long contactId, long lastMessageTime, String phone, String name, long accountId) {
        // Ignored while the activity is loading; the dialog gets the activity's personCity and
        // personName, not the phone and name passed in.
        if (!this.activity.isLoading) {
            this.activity.showContactDialog(contactId, lastMessageTime, this.activity.personCity, this.activity.personName, accountId);
        }
    }

    @Override
    public void onConnectionDetailsClicked(long personId, String contactName, int channel) {
        // Skipped when already expanded or while a header animation runs, so repeated taps start
        // one request; setUserId must precede requestPage.
        if (!this.activity.expanded && !this.activity.isClosing) {
            this.activity.expandHeader(contactName);
            activity.presenter.setUserId(personId);
            this.activity.presenter.requestPage();
        }
    }
}
