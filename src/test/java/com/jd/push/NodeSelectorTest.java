/*
 * Checks NodeSelector path queries over a small test tree, and round trips a few sample-group
 * entry types and helpers through bytes. Box is a test node that acts both as a Node and as a
 * NodeGroup, and its constructor links each child back to it as parent. Queries use four-character
 * segments, a zero-based index in brackets, ".." to go to the parent and a leading "/" to start at
 * the root.
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NodeSelectorTest {

    /**
     * A Box is both a Node and a NodeGroup, so it can sit anywhere in the tree.
     */
    static class Box implements Node, NodeGroup {
        final String name;
        NodeGroup parent;
        final List<Node> children = new ArrayList<>();

        /**
         * Only the Box's own children get their parent set here, so the top-level box needs its
         * parent set separately.
         */
        Box(String name, Box... kids) {
            this.name = name;
            for (Box kid : kids) {
                kid.parent = this;
                children.add(kid);
            }
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public NodeGroup getParent() {
            return parent;
        }

        @Override
        public List<Node> getChildren() {
            return children;
        }
    }

    @Test
    public void selectsByPathIndexParentAndRoot() {
        // The tree is root → moov(mvhd, trak(mdia), trak(mdia, edts)) plus mdat. The two traks
        // share a name, so index selection is needed to tell them apart.
        Box trak1 = new Box("trak", new Box("mdia"));
        Box trak2 = new Box("trak", new Box("mdia"), new Box("edts"));
        Box moov = new Box("moov", new Box("mvhd"), trak1, trak2);
        RootNode root = new RootNode(Arrays.asList(moov, new Box("mdat")));
        // moov is built before the root exists, so its parent has to be set by hand; without it
        // "/mdat" and ".." could not reach the root.
        moov.parent = root;

        // An unindexed segment matches every trak, so mdia is found under both and the result has
        // 2 nodes.
        assertEquals(2, NodeSelector.select(root, "moov/trak/mdia").size());
        // trak[1] is the second trak counting from zero, and only that trak has an edts child.
        Node second = NodeSelector.select(root, "moov/trak[1]/edts").get(0);
        assertEquals(trak2, second.getParent());
        assertEquals(trak1, NodeSelector.selectFirst(root, "moov/trak"));
        // Starting from edts, the first ".." reaches trak2 and the second reaches moov.
        assertEquals(moov, NodeSelector.select((Node) second, "../..").get(0));
        // The leading "/" resets the search to the root even though it starts from a deep node.
        assertEquals(1, NodeSelector.select((Node) second, "/mdat").size());
        assertNull(NodeSelector.selectFirst(root, "moov/udta"));
    }

    @Test(expected = RuntimeException.class)
    public void rejectsASegmentThatIsNotFourCharacters() {
        // "abc" has three characters, and a segment that is not four characters is expected to
        // throw.
        NodeSelector.select(new RootNode(new ArrayList<Node>()), "abc");
    }

    @Test
    public void sampleGroupEntriesRoundTripTheirBytes() {
        // The parsed fields below come from these 20 bytes, and serialize must give back the exact
        // same buffer.
        byte[] bytes = {3, 0x61, 0, 0, 0, 7, 0, 0, 0, 0, 1, 2, 90, 0x10, 0, 0x08, 0, 1, 0x03, (byte) 0xE8};
        TemporalLayerSampleGroupEntry entry = new TemporalLayerSampleGroupEntry();
        entry.parse(ByteBuffer.wrap(bytes));
        assertEquals(1, entry.profileSpace);
        assertEquals(7L, entry.profileCompatibilityFlags);
        assertEquals(258L, entry.constraintIndicatorFlags);
        assertEquals(4096, entry.maxBitRate);
        assertEquals(1000, entry.avgFrameRate);
        assertEquals(ByteBuffer.wrap(bytes), entry.serialize());

        SyncSampleEntry sync = new SyncSampleEntry();
        // The sync entry is a single byte, so its size is 1 and it serializes back to that same
        // byte.
        sync.parse(ByteBuffer.wrap(new byte[]{(byte) 0x85}));
        assertEquals(5, sync.nalUnitType);
        assertEquals(1, sync.getSize());
        assertEquals((byte) 0x85, sync.serialize().get(0));
    }

    @Test
    public void smallUtilitiesDoWhatTheySay() {
        UUID uuid = UUID.randomUUID();
        assertEquals(uuid, UuidBytes.fromBytes(UuidBytes.toBytes(uuid)));
        assertEquals("[1, 2, 3]", Arrays.toString(LongArrays.concat(new long[]{1}, 2, 3)));
        ParamMap map = new ParamMap();
        map.put("k", "v");
        SerializableContainer container = new SerializableContainer();
        container.setMap(map);
        // SerializableContainer.toString is expected to use the form ClassName[map:{key=value}].
        assertEquals("SerializableContainer[map:{k=v}]", container.toString());
    }
}
