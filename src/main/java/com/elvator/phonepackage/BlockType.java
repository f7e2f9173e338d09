/*
 * Names the three block types with the labels that getBlockType returns for stored type 0, type 1
 * and any other value.
 */
package com.elvator.phonepackage;

enum BlockType {
   TELEPHONE("电话拦截"),
   MESSAGE("短信拦截"),
   ALL("全部拦截");

   private String label;

   private BlockType(String label) {
      this.label = label;
   }

   public final String getLabel() {
      return this.label;
   }
}
