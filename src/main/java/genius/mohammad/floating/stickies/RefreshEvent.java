/*
 * Carries no data. Posting it makes FloatingSticky re-read each open note's text and title.
 */
package genius.mohammad.floating.stickies;

class RefreshEvent {
    public RefreshEvent(){
    }
}
