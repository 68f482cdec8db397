/*
 * On start, reads the bundle manifest headers AF-Component-Class and AF-Director-Class. For each
 * comma-separated class name it registers a ComponentFactory or DirectorFactory OSGi service,
 * tagged with moduleId and componentId or directorId properties so that providers can find it with
 * a filter. The factories load their classes through the concrete activator subclass's class
 * loader. Each registration is kept so that stop can unregister all of them and empty the lists
 * before any later start.
 */
package com.qualara.analyticframework.api.loader.osgi;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public abstract class ComponentActivator implements BundleActivator
{
   private static final Logger log = LogManager.getLogger(ComponentActivator.class);
        
   /**
    * Registrations made in start, kept so stop can withdraw exactly the services this bundle
    * published.
    */
   private List<ServiceRegistration<ComponentFactory>> componentFactoryRegistrations = new ArrayList<ServiceRegistration<ComponentFactory>>();
   private List<ServiceRegistration<DirectorFactory>> directorFactoryRegistrations = new ArrayList<ServiceRegistration<DirectorFactory>>();

   public void start(BundleContext context) throws Exception
   {
      Dictionary<String,String> headers = context.getBundle().getHeaders();
      String componentProvider = headers.get("AF-Component-Class");
      String directorProvider  = headers.get("AF-Director-Class");
         
      // A missing header gives null and skips the whole section.
      if(componentProvider != null)
      {
         // Names are split on commas and trimmed, so "a.B, c.D" registers two factories, for "a.B"
         // and "c.D".
         String[] componentProviders = componentProvider.split(",");
         for(String provider : componentProviders)
         {
            // this.getClass() is the concrete subclass, so the class loader of the subclass's own
            // bundle resolves the named class.
            ComponentFactory factory = new ComponentFactory(this.getClass().getClassLoader(),provider.trim());
            // These property keys are what OSGiComponentProvider's lookup filter matches on, so
            // renaming them would make the factories unfindable.
            Dictionary<String,String> properties = new Hashtable<String,String>();
            properties.put("moduleId",factory.getModuleId());
            properties.put("componentId",factory.getComponentId());
                
            if(log.isEnabled(Level.INFO))
            {
               log.info("Registering ComponentFactory for: " + factory.getModuleId() + ":" + factory.getComponentId());
            }
            componentFactoryRegistrations.add(context.registerService(ComponentFactory.class,factory,properties));
         }
      }

      if(directorProvider != null)
      {
         String[] directorProviders = directorProvider.split(",");
         for(String provider : directorProviders)
         {
            DirectorFactory factory = new DirectorFactory(this.getClass().getClassLoader(),provider.trim());
            Dictionary<String,String> properties = new Hashtable<String,String>();
            properties.put("moduleId",factory.getModuleId());
            properties.put("directorId",factory.getDirectorId());
                
            if(log.isEnabled(Level.INFO))
            {
               log.info("Registering DirectorFactory for: " + factory.getModuleId() + ":" + factory.getDirectorId());
            }
            directorFactoryRegistrations.add(context.registerService(DirectorFactory.class,factory,properties));
         }
      }   
   }

   public void stop(BundleContext context) throws Exception
   {
      // Unregistering removes each service from the registry so lookups stop finding it. Clearing
      // the list keeps a later stop from unregistering the same registrations again.
      for(ServiceRegistration<ComponentFactory> registration : componentFactoryRegistrations)
      {
         registration.unregister();
      }
      componentFactoryRegistrations.clear();
        
      
      for(ServiceRegistration<DirectorFactory> registration : directorFactoryRegistrations)
      {
         registration.unregister();
      }
      directorFactoryRegistrations.clear();
   }
}
