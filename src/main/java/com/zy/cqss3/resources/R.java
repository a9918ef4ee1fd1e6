package com.zy.cqss3.resources;

/** Resource identifiers.
 */
public final class R {
	
	 // Disallow instantiation of the root.
   private R() {}
   
   public static final class id {
     
	   private id() {}

	   public static final int charge_button			= 0x7f060005;
	   
	   public static final int charge_result_text		= 0x7f060006;
	   
	   public static final int login_button				= 0x7f0600f0;
	   
	   public static final int logout_button			= 0x7f0600f1;
	   
	   public static final int check_login_button		= 0x7f060007;
	   
	   public static final int pay_button				= 0x7f0600f2;
     
   }
   
   public static final class string {
	     
	   private string() {}

	   public static final int app_name			= 0x7f080000; 
	   
	   public static final int hello_world		= 0x7f080005;
     
	   public static final int charge_button_namee	= 0x7f080002;
	   
	   public static final int login_button_name = 0x7f080076;
	   
	   public static final int menu_settings			= 0x7f080077; 
	   
	   public static final int title_activity_main		= 0x7f08007a;
   }
   
   public static final class layout {
	     
		private layout() {}

		public static final int activity_main		= 0x7f070000;
   }
   
   public static final class drawable {
		     
		private drawable() {}

		public static final int ic_action_search			= 0x7f050039;
		
		public static final int ic_launcher		= 0x7f05003a;
		
		public static final int login			= 0x7f050048;
	}
	  
	public static final class style {
		     
		private style() {}

		public static final int AppTheme = 0x7f090002;
	}

	  
	public static final class dimen {
		     
		private dimen() {}

		public static final int padding_large			= 0x7f040000;
		
		public static final int padding_medium		    = 0x7f040001;
		
		public static final int padding_small		    = 0x7f040002;
	}

}
