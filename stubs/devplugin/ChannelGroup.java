// Stands in for the TV-Browser host: a group of channels of a data service.
package devplugin;

public class ChannelGroup {

    private final String id;

    public ChannelGroup(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
