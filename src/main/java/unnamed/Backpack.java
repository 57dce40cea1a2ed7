/*
 * Keeps objects in a singly linked list of ListNode entries whose keys are their positions counted
 * from 0, and uses a BoundedCounter to track how many are held against a maximum. add appends at
 * the tail, and remove unlinks a node and then renumbers the rest so the keys stay consecutive.
 * findNode, contains, replace and pickRandom all look nodes up by that key. The counter's value
 * serves both as the size and as the key given to each newly appended node, so every method that
 * links or unlinks nodes also steps the counter.
 */
package unnamed;

import java.util.Random;

public final class Backpack {
    /**
     * First node, or null when empty; it is public, so code that relinks it directly skips the
     * counter and renumbering.
     */
    public ListNode head = null;
    private BoundedCounter capacity = null;
    /**
     * Key last chosen by pickRandom, or whatever setSlot stored.
     */
    private int slot = 0;
    private Random random = null;

    public Backpack() {
        this(Integer.MAX_VALUE);
    }

    public Backpack(int capacityValue) {
        this.random = new Random();
        this.capacity = new BoundedCounter(0, capacityValue, 0);
    }

    public final int getCapacity() {
        return this.capacity.getMax();
    }

    /**
     * Called after each append so that the counter value, read back as size and as the next key,
     * follows the node count.
     */
    private void commitCapacity() {
        if (this.capacity != null) {
            this.capacity.incrementPastMax();
        }
    }

    private void releaseCapacity() {
        if (this.capacity != null) {
            this.capacity.decrementPastMin();
        }
    }

    /**
     * Walks from the head and gives each node the previous key plus one; after unlinking key 2
     * from keys 0,1,2,3, the old key 3 becomes 2.
     */
    private void renumber() {
        if (this.head == null) {
            return;
        } else {
            this.head.key = 0;
            ListNode prevNode = null;
            for (ListNode node = this.head; node.next != null; node = node.next) {
                prevNode = node;
                node.next.key = prevNode.key + 1;
            }

        }
    }

    /**
     * Drops every node by clearing the head, then resets the counter to 0 so the next add gets key
     * 0.
     */
    public final void clear() {
        this.head = null;
        this.renumber();
        this.capacity.setValue(0);
    }

    public final boolean isFull() {
        if (this.capacity != null) {
            return this.capacity.isAtMax();
        }
        return false;
    }

    public final boolean isEmpty() {
        return this.head == null;
    }

    /**
     * Null is rejected. An empty list takes the object as head without the full check; otherwise a
     * full list prints a message and refuses. The new node's key is the counter value before it is
     * stepped, so with three nodes the new one gets key 3.
     */
    public final boolean add(Object obj) {
        if (obj == null) {
            return false;
        } else {
            if (this.isEmpty()) {
                this.head = new ListNode(this, obj, this.capacity.getValue());
                this.commitCapacity();
                return true;
            } else if (this.isFull()) {
                System.out.println("\u80cc\u5305\u5df2\u6ee1");
                return false;
            } else {
                ListNode tail;
                // The empty loop only walks to the tail, so each append costs time linear in the
                // size.
                for(tail = this.head; tail.next != null; tail = tail.next) {
                }
                tail.next = new ListNode(this, obj, this.capacity.getValue());
                this.commitCapacity();
                return true;
            }
        }
    }

    public final ListNode findNode(int key) {
        if (this.isEmpty()) {
            return null;
        } else if (this.head.key == key) {
            return this.head;
        } else {
            for(ListNode node = this.head; node.next != null; node = node.next) {
                if (node.next.key == key) {
                    return node.next;
                }
            }
            return null;
        }
    }

    /**
     * On success the counter is stepped down and the keys are renumbered, so every key above the
     * removed one shifts down by one and a key held from before may now name a different node.
     */
    public final boolean remove(int key) {
        if (this.isEmpty()) {
            return false;
        } else if (this.head.key == key) {
            this.head = this.head.next;
            this.renumber();
            this.releaseCapacity();
            return true;
        } else {
            Object next;
            Object prev;
            // prev trails next by one node, so a match can be unlinked by pointing prev past it.
            for(next = this.head.next, prev = this.head;
                next != null && ((ListNode)next).key != key;
                next = ((ListNode)next).next, prev = ((ListNode)prev).next) {
            }
            if (next == null) {
                return false;
            }
            ((ListNode)prev).next = ((ListNode)next).next;
            System.gc();
            this.renumber();
            this.releaseCapacity();
            return true;
        }
    }

    public final int getSlot() {
        return this.slot;
    }

    public final int size() {
        return this.capacity.getValue();
    }

    public final void setSlot(int slot) {
        this.slot = slot;
    }

    public final boolean contains(int key) {
        // True only when a node with that key exists and its value is non-null; the list is
        // searched twice.
        return this.findNode(key) != null && this.findNode(key).value != null;
    }

    public final ListNode pickRandom() {
        if (this.head == null) {
            System.out.println("\u6b64\u80cc\u5305\u6ca1\u6709\u8282\u70b9");
            return null;
        } else {
            // The unsigned shift clears the sign bit, so the value is non-negative. Taking it
            // modulo the counter value gives a key from 0 to size minus one (size 4 yields 0 to
            // 3), and that key is kept in slot.
            this.slot = (this.random.nextInt() >>> 1) % this.capacity.getValue();
            return this.findNode(this.slot);
        }
    }

    /**
     * Builds a new node with the same key and splices it in where the old one was, keeping the old
     * successor. It returns false when the key is absent, and it leaves the counter unchanged.
     */
    public final boolean replace(int key, Object obj) {
        Object rootListNode = null;
        if (this.head == null) {
            return false;
        }
        if (this.head.key == key) {
            rootListNode = this.head.next;
            this.head = new ListNode(this, obj, key);
            this.head.next = (ListNode) rootListNode;
            return true;
        }
        Object listNodeA = this.head;
        Object rootListNode1 = null;
        Object listNodeB = null;
        // rootListNode1 holds the predecessor and listNodeB the node after the candidate, so a
        // match is linked in between them.
        for (rootListNode = listNodeA;; rootListNode = listNodeA) {
            if (((ListNode) rootListNode).next == null) {
                return false;
            }
            rootListNode1 = rootListNode;
            listNodeB = ((ListNode) rootListNode).next.next;
            ListNode nextNode = ((ListNode) listNodeA).next;
            if (nextNode.key != key) {
                listNodeA = nextNode;
                continue;
            }
            rootListNode = new ListNode(this, obj, key);
            ((ListNode) rootListNode1).next = ((ListNode) rootListNode);
            ((ListNode) rootListNode).next = ((ListNode) listNodeB);
            this.renumber();
            return true;
        }
    }
}
