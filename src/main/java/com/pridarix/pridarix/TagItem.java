package com.pridarix.pridarix;

import app.codec.NodeId;

/**
 * One node of the OPC UA browse tree: what the browse found out about it and where it stands in
 * the tree shown by OpcTreeDialog.
 */
class TagItem {
    NodeId nodeId;
    /** Browse name. */
    String name;
    /** 1 Object, 2 Variable, 16 VariableType, 64 DataType (the classes browsed). */
    int nodeClass;
    /** DataType attribute, null when not read. */
    NodeId dataType;
    /** Name of dataType in the connection's type list, set for selectable nodes. */
    String typeName;
    /** ValueRank attribute, -2 when not read. */
    int valueRank;
    /** Has children to browse (shows a plus or minus). */
    boolean expandable;
    /** A scalar variable of a type the control can use (shows a point, offers Select). */
    boolean selectable;
    /** Children are listed below it. */
    boolean expanded;
    /** Level in the tree, 0 for the children of the Objects folder. */
    int depth;
}
