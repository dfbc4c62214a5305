package com.syberex;

public final class R {
   private R() {
   }

   public static final class string {
      public static int app_name = 2131820599;

      private string() {
      }
   }

   public static final class style {
      public static int Base_Theme_SybeRex = 2131886169;
      public static int Theme_SybeRex = 2131886666;

      private style() {
      }
   }

   public static final class mipmap {
      public static int ic_launcher = 2131623936;
      public static int ic_launcher_foreground = 2131623937;
      public static int ic_launcher_round = 2131623938;

      private mipmap() {
      }
   }

   public static final class layout {
      public static int activity_main = 2131492892;

      private layout() {
      }
   }

   public static final class id {
      public static int main = 2131296633;
      public static int webFrame = 2131296934;

      private id() {
      }
   }

   public static final class drawable {
      public static int app_icon = 2131165304;
      public static int ic_launcher_background = 2131165330;
      public static int ic_launcher_foreground = 2131165331;
      public static int tv_banner = 2131165466;

      private drawable() {
      }
   }

   public static final class color {
      public static int black = 2131034145;
      public static int ic_banner_background = 2131034208;
      public static int ic_launcher_background = 2131034209;
      public static int white = 2131034942;

      private color() {
      }
   }

   public static final class xml {
      public static int backup_rules = 2132082688;
      public static int data_extraction_rules = 2132082689;

      private xml() {
      }
   }
}
